/*
 * Robolectric checks for the simpler screens. The missed-call and SMS buttons must start the
 * expected intents, and the SMS button shows a toast when no app can take its intent. The theme
 * must follow the stored night-mode flag, and OK on the no-internet dialog must finish its screen.
 * Every screen with a banner must hold exactly one AdView and show a toast for its ad error. Each
 * test drives the screens through clicks and reads the results back from Robolectric shadows.
 */
package com.valroria.pfhindiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import app.ui.NoInternetDialog;

import com.facebook.ads.AdView;
import com.munnaaseelanny.pfbalancehindi.R;
import com.valroria.pfhindiapp.claimstatus.ClaimLoginActivity;
import com.valroria.pfhindiapp.claimstatus.ClaimWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutScreensTest {

    @Test
    public void missedCallButtonOpensDialer() {
        MiscallActivity activity = Robolectric.setupActivity(MiscallActivity.class);
        // performClick runs the listener at once, so the started intent is already recorded when
        // it is read.
        activity.findViewById(R.id.buttonMisscall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01122901406", dial.getDataString());
    }

    @Test
    public void smsButtonOpensMessagingAppOrToastsWhenNoneCanTakeIt() {
        SmsActivity activity = Robolectric.setupActivity(SmsActivity.class);
        activity.findViewById(R.id.buttonSMS).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("+917738299899", sms.getStringExtra("address"));
        assertEquals("EPFOHO UAN ENG", sms.getStringExtra("sms_body"));

        // With checkActivities(true), starting an intent that no activity can resolve fails, so
        // the second click takes the no-app path.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.buttonSMS).performClick();
        // The toast text is compared exactly, so a change to the message must be made here too.
        assertEquals("SMS faild, please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeFollowsStoredNightModeSetting() {
        // No flag has been stored yet, and night mode is expected, so a missing IsNightMode value
        // counts as night.
        Activity night = Robolectric.setupActivity(MiscallActivity.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(night.getResources().getColor(R.color.contentBodyColor), night.getWindow().getStatusBarColor());

        // commit writes synchronously, so the next activity already reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("education-dark-mode", Context.MODE_PRIVATE)
                .edit().putBoolean("IsNightMode", false).commit();
        Activity day = Robolectric.setupActivity(SmsActivity.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // In day mode, the light status bar flag must be set on the decor view.
        assertNotEquals(0, day.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void noInternetDialogOkFinishesScreen() {
        Activity activity = Robolectric.setupActivity(MiscallActivity.class);
        // Built on the activity so that its OK button has a screen to finish.
        new NoInternetDialog(activity).showNoInternetDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_internet_connection),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.internet_issue),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so it is idled before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyBannerScreenHoldsAdViewAndToastsItsError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two screens need extras to set up: the claim page reads its HTML from "statement", and
        // the web page reads its address from "url".
        Intent[] screens = {
                new Intent(app, MiscallActivity.class),
                new Intent(app, SmsActivity.class),
                new Intent(app, ClaimLoginActivity.class),
                new Intent(app, ClaimWebviewActivity.class).putExtra("statement", "<p>x</p>"),
                new Intent(app, WebviewActivity_default.class).putExtra("url", "http://127.0.0.1/"),
        };
        for (Intent screen : screens) {
            // Cleared so each screen is judged by its own toast, not one left by the previous
            // screen.
            ShadowToast.reset();
            // Built from the intent so the extras reach onCreate; the class is recovered from the
            // intent's component name.
            Activity activity = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
            ViewGroup container = activity.findViewById(R.id.adView);
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof AdView);
            // Each screen's ad listener must show the load error as a toast whose text begins with
            // "Error: No fill".
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: No fill"));
        }
    }
}
