/*
 * Checks the launch path. The manifest's launcher intent must name ConnexionActivity, and the
 * activity built from that intent through setup must show the app title and the login form.
 */
package net.elnelix.m_vaccin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityShowsTheLoginForm() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.elnelix.m_vaccin");
        // The class is resolved from the intent rather than assumed, so moving the launcher to
        // another activity fails this assertion.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(ConnexionActivity.class, type);

        ConnexionActivity activity = (ConnexionActivity) Robolectric.buildActivity(type, launch).setup().get();

        assertEquals("m-vaccin", activity.title.getText().toString());
        // isShown also requires every ancestor to be visible, so a hidden form container fails
        // here too.
        for (View view : new View[]{activity.editLogin, activity.editPwd, activity.btnLogin}) {
            assertTrue(view.isShown());
        }
    }
}
