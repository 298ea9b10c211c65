/*
 * Builds and shows a cancelable alert reporting that there is no internet connection. The context
 * given to the constructor supplies the strings and hosts the dialog, and pressing OK finishes
 * that context as an Activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.munnaaseelanny.pfbalancehindi.R;

public class NoInternetDialog {
    public Context context;

    public void showNoInternetDialog() {
        // build alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        // set title
        dialogBuilder.setTitle(context.getString(R.string.no_internet_connection));

        // cancelable
        dialogBuilder.setCancelable(true);
        // set message
        dialogBuilder.setMessage(context.getString(R.string.internet_issue));
        dialogBuilder.setPositiveButton(Html.fromHtml("<font color='#954CFB'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Activity) context).finish();

            }
        });
        // create alert dialog
        AlertDialog alertDialog = dialogBuilder.create();
        // show it
        alertDialog.show();
    }

    public NoInternetDialog(Context context) {
        this.context = context;
    }

}
