package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

/*
Function :
Show dialog alert with text and button etc ..
 */

public class DialogUtils {

    /**
     * This method show alert with specific text and button
     * @param context activity context
     * @param title title text
     * @param msg content message text
     * @param text name of button
     * @param imgRes icon res
     * @param action what to do after pressing button
     * @param alertButtonColor color context button
     */
    public static void showAlert(Context context, String title, String msg, String text, int imgRes, final Runnable action, int alertButtonColor){
        // A null action is allowed and the button click then runs nothing. The colour is applied
        // only after show(), so keep that order.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setIcon(imgRes);
        alertDialog.setPositiveButton(text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                    if (action != null) {
                        action.run();
                    }

            }
        });


        AlertDialog showAlert = alertDialog.create();
        showAlert.show();
        // colour of the positive button
        showAlert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(alertButtonColor);

    }

    /**
     * Also true while a connection is still being set up, so a later request can still fail.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
