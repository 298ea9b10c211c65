/*
 * Reacts to a dialog button by finishing the activity of the stored LoginTask. BalanceCheckTest
 * checks that the captcha screen is finishing after OK, which leaves the user back where the UAN
 * and password were typed.
 */
package app.balance.ui.dialog;

import android.content.DialogInterface;

import com.valroria.pfhindiapp.balancecheck.CaptchaActivity;

/**
 * OK of the wrong UAN or password dialog: closes the captcha screen, back to the login screen
 * where the UAN or password can be corrected.
 */
public class CredentialErrorListener implements DialogInterface.OnClickListener {
    public final CaptchaActivity.LoginTask task;

    public CredentialErrorListener(CaptchaActivity.LoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity().finish();
    }
}
