package net.elnelix.m_vaccin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import net.elnelix.m_vaccin.server.HealthRecordsServer;

/**
 * Stand-in for the Android device that hosts the app. It starts the health-records stand-in, has
 * Robolectric create the manifest's launcher activity, prints each screen as text and passes on
 * what the user types, one command a line:
 *   type ID TEXT | tap ID | touch LIST ROW | pick ID POSITION | date YYYY MM DD | ok | back | open ACTIVITY | quit
 */
@RunWith(LegacyHttpTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        HealthRecordsServer server = new HealthRecordsServer(443, "stubs/server/health-records.json");
        // Async tasks run inline on the calling thread here, unlike Android, where AsyncTask work
        // runs on a background thread; each command's network work is over before the screen is
        // printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        show();
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            Activity activity = stack.peek().get();
            View view = words.length > 1 ? activity.findViewById(activity.getResources()
                    .getIdentifier(words[1], "id", activity.getPackageName())) : null;
            Dialog dialog = ShadowDialog.getLatestDialog();
            switch (words[0]) {
                case "type": ((TextView) view).setText(words.length > 2 ? words[2] : ""); break;
                case "tap": view.performClick(); break;
                case "touch":
                    View row = ((ViewGroup) view).getChildAt(Integer.parseInt(words[2]));
                    float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                    break;
                case "pick": ((AdapterView<?>) view).setSelection(Integer.parseInt(words[2])); break;
                case "date":
                    String[] date = line.trim().split(" ");
                    ((DatePickerDialog) dialog).updateDate(Integer.parseInt(date[1]), Integer.parseInt(date[2]) - 1, Integer.parseInt(date[3]));
                    ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    break;
                case "ok": ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); break;
                case "back": activity.onBackPressed(); break;
                case "open": start(new Intent().setClassName(activity, activity.getPackageName() + ".activities." + words[1])); break;
                default: System.out.println("? " + line);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                start(next);
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                // The finishing activity is destroyed before the one below it is restarted and
                // resumed. Android resumes the lower activity first and stops and destroys the
                // finishing one afterwards.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            show();
        }
        server.stop();
    }

    void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            // The previous activity is paused and stopped before the new one is created. Android
            // creates, starts and resumes the new activity after that pause and stops the old one
            // only afterwards.
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    void show() {
        if (stack.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        System.out.println("== " + stack.peek().get().getClass().getSimpleName());
        print(stack.peek().get().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
        System.out.print("> ");
        System.out.flush();
    }

    void print(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? "[" + view.getResources().getResourceEntryName(view.getId()) + "] " : "";
        if (view instanceof AdapterView && ((AdapterView<?>) view).getSelectedItem() != null) {
            System.out.println(id + "{" + ((AdapterView<?>) view).getSelectedItem() + "}");
        } else if (view instanceof TextView && (view.getId() > 0 || ((TextView) view).length() > 0)) {
            TextView text = (TextView) view;
            String shown = text.length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(id + (view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "") + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
