package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import c.b.c.g_2;

import com.munnaaseelanny.pfbalancehindi.R;

public class NoInternetDialog {
    public Context context;

    public void showNoInternetDialog() {
        // build alert dialog
        g_2.a dialogBuilder = new g_2.a(context);

        // set title
        dialogBuilder.a.d = context.getString(R.string.no_internet_connection);

        // cancelable
        dialogBuilder.a.i = true;
        // set message
        dialogBuilder.a.f = context.getString(R.string.internet_issue);
        dialogBuilder.b(Html.fromHtml("<font color='#954CFB'>OK</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Activity) context).finish();

            }
        });
        // create alert dialog
        g_2 alertDialog = dialogBuilder.a();
        // show it
        alertDialog.show();
    }

    public NoInternetDialog(Context context) {
        this.context = context;
    }

}
