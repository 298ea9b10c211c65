/*
 * Reacts to a dialog button by calling Refresh(null) on the activity of the stored LoginTask, so a
 * fresh captcha is loaded; the dialog and which arguments are ignored.
 */
package app.balance.ui.dialog;

import android.content.DialogInterface;

import com.valroria.pfhindiapp.balancecheck.CaptchaActivity;

/**
 * OK of the wrong captcha dialog: loads a new captcha to answer, as the refresh button does.
 */
public class CaptchaErrorListener implements DialogInterface.OnClickListener {
    public final CaptchaActivity.LoginTask task;

    public CaptchaErrorListener(CaptchaActivity.LoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity().Refresh(null);
    }
}
