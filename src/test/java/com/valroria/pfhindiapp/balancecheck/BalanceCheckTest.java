package com.valroria.pfhindiapp.balancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.munnaaseelanny.pfbalancehindi.R;
import com.valroria.pfhindiapp.claimstatus.ClaimLoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import passbook.PassbookServer;

/** Runs the balance check against the passbook stand-in in stubs/passbook. */
@RunWith(RobolectricTestRunner.class)
public class BalanceCheckTest {
    static final Path DATA = Path.of("stubs/passbook/accounts.txt");
    static final String UAN = "100200300400", MEMBER = "MHBAN00123450000012345";
    static PassbookServer server;
    static String sentPassword;

    @BeforeClass
    public static void startSite() throws Exception {
        server = PassbookServer.start(0, DATA);
        System.setProperty("passbook.site", "http://127.0.0.1:" + server.port() + "/MemberPassBook");
        sentPassword = Files.readAllLines(DATA).stream().filter(l -> l.startsWith("A|" + UAN)).findFirst().get().split("\\|")[2];
    }

    @AfterClass
    public static void stopSite() {
        server.stop();
    }

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CaptchaActivity captchaScreen(String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptchaActivity.class)
                .putExtra("uannumber", UAN).putExtra("password", password);
        CaptchaActivity activity = Robolectric.buildActivity(CaptchaActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void answer(CaptchaActivity activity, String text) {
        activity.captchaInput.setText(text);
        activity.submitButton.performClick();
        idle();
    }

    static String code(CaptchaActivity activity) {
        return server.captcha((String) activity.cookies.get("JSESSIONID"));
    }

    static Intent fetchBalance() {
        CaptchaActivity activity = captchaScreen(sentPassword);
        answer(activity, code(activity));
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loginChecksFieldsThenOpensCaptchaWithHashedPasswordAndRemembersIt() {
        ClaimLoginActivity login = Robolectric.setupActivity(ClaimLoginActivity.class);
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.uan_number_cannot_be_empty), login.usernameField.getError().toString());
        assertEquals(login.getString(R.string.password_cannot_be_empty), login.passwordField.getError().toString());
        login.usernameField.setText("12345");
        login.passwordField.setText("Secret@123");
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.invalid_uan_number), login.usernameField.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.usernameField.setText(UAN);
        login.saveLoginCheckBox.setChecked(true);
        login.loginButton.performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CaptchaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UAN, next.getStringExtra("uannumber"));
        assertEquals(sentPassword, next.getStringExtra("password"));

        ClaimLoginActivity again = Robolectric.setupActivity(ClaimLoginActivity.class);
        assertEquals(UAN, again.usernameField.getText().toString());
        assertEquals("Secret@123", again.passwordField.getText().toString());
    }

    @Test
    public void captchaErrorsShowTheirDialogsAndNoNetworkShowsNoInternet() {
        CaptchaActivity activity = captchaScreen(sentPassword);
        ImageView image = activity.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        answer(activity, "");
        assertEquals(activity.getString(R.string.please_enter_captcha), activity.captchaInput.getError().toString());

        String firstSession = (String) activity.cookies.get("JSESSIONID");
        answer(activity, "0");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.invalid_captcha_code), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotEquals(firstSession, activity.cookies.get("JSESSIONID"));
        assertNotNull(code(activity));

        CaptchaActivity wrongPassword = captchaScreen("not-the-hash");
        answer(wrongPassword, code(wrongPassword));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.invalid_username_or_password), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(wrongPassword.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        CaptchaActivity offline = captchaScreen(sentPassword);
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertTrue(noInternet.isShowing());
        assertEquals(offline.getString(R.string.internet_issue), text(noInternet.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void rightAnswerOpensBalanceScreenWithAccountStatement() {
        Intent balance = fetchBalance();
        assertEquals(BalanceActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals("128,600", balance.getStringExtra("empbal"));
        assertEquals("46,100", balance.getStringExtra("emrbal"));
        assertEquals("2,500", balance.getStringExtra("totalbal"));
        assertEquals(MEMBER, balance.getStringExtra("memid"));
        assertEquals(Arrays.asList("15-04-2023", "Cont. For Due-Month 032023", "CR-0323", "2,350", "2,350",
                "15-05-2023", "Cont. For Due-Month 042023", "CR-0423", "2,350", "4,700",
                "20-06-2023", "Claim: Against PARA 57(1) Transfer In", "TI-0623", "170,000", "174,700"),
                balance.getSerializableExtra("statement"));
    }

    @Test
    public void balanceScreenShowsFiguresAndSumsThenOpensPassbook() {
        Intent fetched = fetchBalance();
        BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class, fetched).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("₹ 128,600", text(root, R.id.emplyee));
        assertEquals("₹ 46,100", text(root, R.id.employer));
        assertEquals("₹ 2,500", text(root, R.id.pension));
        assertEquals("₹ 174700", text(root, R.id.pfbal));
        assertEquals("₹ 177200", text(root, R.id.totbal));

        activity.findViewById(R.id.detail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MEMBER, detail.getStringExtra("memid"));
        assertEquals(fetched.getSerializableExtra("statement"), detail.getSerializableExtra("statement"));
    }

    @Test
    public void passbookListShowsMemberIdAndOneRowPerTransaction() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("memid", MEMBER)
                .putExtra("statement", new ArrayList<>(Arrays.asList("15-04-2023", "Cont. For Due-Month 032023", "CR-0323", "2,350", "2,350",
                        "20-06-2023", "Transfer In", "TI-0623", "170,000", "172,350")));
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals(MEMBER, text(activity.getWindow().getDecorView(), R.id.plate));
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("20-06-2023", text(row.itemView, R.id.date));
        assertEquals("Transfer In", text(row.itemView, R.id.description));
        assertEquals("TI-0623", text(row.itemView, R.id.reference));
        assertEquals("170,000", text(row.itemView, R.id.amount));
        assertEquals("172,350", text(row.itemView, R.id.balance));
    }
}
