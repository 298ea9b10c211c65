/*
 * End-to-end Robolectric tests of the balance flow: login screen, captcha screen, the site
 * requests made by CaptchaActivity's tasks, and the balance and passbook screens. A PassbookServer
 * is started once per class on a free port, and its address reaches the app through the
 * passbook.site system property. Helpers build a captcha screen, fetch the right code from the
 * server by that screen's session cookie, and answer it through the submit button. Each step idles
 * the main looper so task results and dialogs are in place before any assertion.
 */
package com.valroria.pfhindiapp.balancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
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

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import passbook.PassbookServer;

/** Runs the balance check against the passbook stand-in in stubs/passbook. */
@RunWith(RobolectricTestRunner.class)
public class BalanceCheckTest {
    /**
     * Read both by the server and by startSite, so the expected password always matches what the
     * server accepts.
     */
    static final Path DATA = Path.of("stubs/passbook/accounts.txt");
    static final String UAN = "100200300400", MEMBER = "MHBAN00123450000012345";
    static PassbookServer server;
    /**
     * site is the normal address, restored after tests that point the app elsewhere; sentPassword
     * is what the login screen must send and the captcha screen must post.
     */
    static String site, sentPassword;
    /**
     * Every extra server started is kept here so stopSite can stop it and free its port.
     */
    static final List<HttpServer> oddSites = new ArrayList<>();

    @BeforeClass
    public static void startSite() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through port().
        server = PassbookServer.start(0, DATA);
        site = "http://127.0.0.1:" + server.port() + "/MemberPassBook";
        // Set before any screen is built, because captcha screens take their site address from
        // this property when created.
        System.setProperty("passbook.site", site);
        // The expected password is the third '|'-separated field of the line that begins with A|
        // and the UAN; the login test checks that the typed password becomes this same value.
        sentPassword = Files.readAllLines(DATA).stream().filter(l -> l.startsWith("A|" + UAN)).findFirst().get().split("\\|")[2];
    }

    @AfterClass
    public static void stopSite() {
        server.stop();
        oddSites.forEach(odd -> odd.stop(0));
    }

    /** A site that answers every request with one status and body. */
    static String oddSite(int status, String body) throws IOException {
        HttpServer odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        odd.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            // A length of -1 sends no body, which a 204 needs; any other length is sent as the
            // body size.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            // Closing the exchange ends the response, so the app's request can return.
            ex.close();
        });
        odd.start();
        oddSites.add(odd);
        return "http://127.0.0.1:" + odd.getAddress().getPort() + "/MemberPassBook";
    }

    /** Each task's background step runs on a worker thread, as on a device, and is waited for. */
    @Before
    public void runTasksOnAWorkerThread() {
        // The task's result is still posted to the main looper, so callers must idle before
        // looking at the screen.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // Turned into an exception so an interrupt fails the test instead of letting it go
                // on before the task ends.
                throw new IllegalStateException(e);
            }
        });
    }

    static void idle() {
        // Runs everything queued on the main looper, such as task results, dialog buttons and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CaptchaActivity captchaScreen(String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptchaActivity.class)
                .putExtra("uannumber", UAN).putExtra("password", password);
        CaptchaActivity activity = Robolectric.buildActivity(CaptchaActivity.class, intent).setup().get();
        // setup runs the screen to resumed, and idling lets the captcha-loading task finish and
        // show its image.
        idle();
        return activity;
    }

    static void answer(CaptchaActivity activity, String text) {
        activity.captchaInput.setText(text);
        // Going through the submit button uses the screen's own empty check and task start.
        activity.submitButton.performClick();
        idle();
    }

    static String code(CaptchaActivity activity) {
        // The server keys each captcha by the JSESSIONID the screen received, so this returns the
        // code that screen shows; a new session means a new code.
        return server.captcha((String) activity.cookies.get("JSESSIONID"));
    }

    static Intent fetchBalance() {
        CaptchaActivity activity = captchaScreen(sentPassword);
        answer(activity, code(activity));
        // The started intent carries the real extras used to build the balance screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void assertNoInternetShown(CaptchaActivity activity) {
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertTrue(noInternet.isShowing());
        // The dialog is matched by its message because any step of the flow may have raised it.
        assertEquals(activity.getString(R.string.internet_issue), text(noInternet.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void loginChecksFieldsThenOpensCaptchaWithHashedPasswordAndRemembersOnlyTheUan() {
        ClaimLoginActivity login = Robolectric.setupActivity(ClaimLoginActivity.class);
        // With both fields empty, each field gets its own error and nothing starts.
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.uan_number_cannot_be_empty), login.usernameField.getError().toString());
        assertEquals(login.getString(R.string.password_cannot_be_empty), login.passwordField.getError().toString());
        login.usernameField.setText("12345");
        login.passwordField.setText("Secret@123");
        login.loginButton.performClick();
        // A five-digit UAN is refused even with a password present, and no captcha screen opens.
        assertEquals(login.getString(R.string.invalid_uan_number), login.usernameField.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.usernameField.setText(UAN);
        // With save-login ticked, the next login screen must refill the UAN but not the password,
        // and must store no password key at all.
        login.saveLoginCheckBox.setChecked(true);
        login.loginButton.performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CaptchaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UAN, next.getStringExtra("uannumber"));
        // The typed Secret@123 is not sent as typed; it must equal the value the server holds.
        assertEquals(sentPassword, next.getStringExtra("password"));

        ClaimLoginActivity again = Robolectric.setupActivity(ClaimLoginActivity.class);
        assertEquals(UAN, again.usernameField.getText().toString());
        assertEquals("", again.passwordField.getText().toString());
        assertFalse(again.loginPrefs.contains("password"));
    }

    @Test
    public void captchaErrorsShowTheirDialogsAndNoNetworkShowsNoInternet() {
        CaptchaActivity activity = captchaScreen(sentPassword);
        ImageView image = activity.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        // An empty answer only sets the field error and sends nothing.
        answer(activity, "");
        assertEquals(activity.getString(R.string.please_enter_captcha), activity.captchaInput.getError().toString());

        String firstSession = (String) activity.cookies.get("JSESSIONID");
        // A wrong answer brings the invalid-captcha dialog. OK runs CaptchaErrorListener, whose
        // Refresh starts a new session, as the changed cookie shows.
        answer(activity, "0");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.invalid_captcha_code), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotEquals(firstSession, activity.cookies.get("JSESSIONID"));
        assertNotNull(code(activity));

        // A password the server rejects, sent with a right captcha, brings the wrong-credentials
        // dialog, and OK finishes that screen.
        CaptchaActivity wrongPassword = captchaScreen("not-the-hash");
        answer(wrongPassword, code(wrongPassword));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.invalid_username_or_password), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(wrongPassword.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, building a captcha screen is enough to show the no-internet
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNoInternetShown(captchaScreen(sentPassword));
    }

    @Test
    public void siteFailuresShowNoInternetFromTheScreen() throws IOException {
        // A 204 with an empty body for the captcha load must show no-internet; finally restores
        // the site so later screens use the real server.
        System.setProperty("passbook.site", oddSite(204, ""));
        try {
            assertNoInternetShown(captchaScreen(sentPassword));
        } finally {
            System.setProperty("passbook.site", site);
        }

        CaptchaActivity loginFails = captchaScreen(sentPassword);
        // siteUrl is swapped after the captcha has loaded, so only the login post meets the 500.
        loginFails.siteUrl = oddSite(500, "");
        answer(loginFails, code(loginFails));
        assertNoInternetShown(loginFails);
    }

    @Test
    public void rightAnswerOpensBalanceScreenWithAccountStatementEachTime() {
        CaptchaActivity activity = captchaScreen(sentPassword);
        answer(activity, code(activity));
        Intent balance = shadowOf(activity).getNextStartedActivity();
        assertEquals(BalanceActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals("128,600", balance.getStringExtra("empbal"));
        assertEquals("46,100", balance.getStringExtra("emrbal"));
        assertEquals("2,500", balance.getStringExtra("totalbal"));
        assertEquals(MEMBER, balance.getStringExtra("memid"));
        // The statement is flat, five strings per transaction: date, description, reference,
        // amount and running balance.
        List<String> statement = Arrays.asList("15-04-2023", "Cont. For Due-Month 032023", "CR-0323", "2,350", "2,350",
                "15-05-2023", "Cont. For Due-Month 042023", "CR-0423", "2,350", "4,700",
                "20-06-2023", "Claim: Against PARA 57(1) Transfer In", "TI-0623", "170,000", "174,700");
        assertEquals(statement, balance.getSerializableExtra("statement"));

        // A refresh and a second right answer must give the same statement, so a second session
        // neither adds nor loses rows.
        activity.Refresh(null);
        idle();
        answer(activity, code(activity));
        assertEquals(statement, shadowOf(activity).getNextStartedActivity().getSerializableExtra("statement"));
    }

    @Test
    public void statementWithoutFooterTakesSummaryFiguresAndKeepsEveryRow() throws IOException {
        // A hand-built page holds a summary table inside div_pb_data_start and a tbl_ table for
        // the member, with two head rows and no footer. Its one body row has eight cells, and the
        // expected result keeps the date, description, reference and two 2,350 figures. The
        // summary's Pension Share, 1,250, is expected in totalbal.
        String html = "<div id='div_pb_data_start'><table><tr><td>Employee Share</td><td>1,800</td></tr>"
                + "<tr><td>Employer Share</td><td>550</td></tr><tr><td>Pension Share</td><td>1,250</td></tr></table></div>"
                + "<table id='tbl_" + MEMBER + "'><thead><tr><th>Date</th></tr><tr><th>Total</th></tr></thead><tbody><tr><td>15-04-2023</td>"
                + "<td>CR</td><td>Cont. For Due-Month 032023</td><td>CR-0323</td><td>2,350</td><td>1,800</td><td>550</td><td>2,350</td></tr></tbody></table>";
        CaptchaActivity activity = captchaScreen(sentPassword);
        // StatementTask gets the page as the html field of the only object in a JSON array.
        activity.siteUrl = oddSite(200, "[{\"html\": \"" + html + "\"}]");
        // These fields are filled by hand so StatementTask can run on its own, without the captcha
        // and login steps.
        activity.statementPath = "/passbook/ajax/getStatement";
        activity.memberId = MEMBER;
        activity.memberToken = "token";
        activity.progressDialog = new ProgressDialog(activity);
        // activity.new is needed because StatementTask is an inner class tied to this screen.
        activity.new StatementTask().execute();
        idle();
        Intent balance = shadowOf(activity).getNextStartedActivity();
        assertEquals("1,800", balance.getStringExtra("empbal"));
        assertEquals("550", balance.getStringExtra("emrbal"));
        assertEquals("1,250", balance.getStringExtra("totalbal"));
        assertEquals(Arrays.asList("15-04-2023", "Cont. For Due-Month 032023", "CR-0323", "2,350", "2,350"), balance.getSerializableExtra("statement"));
    }

    @Test
    public void balanceScreenShowsFiguresAndSumsThenOpensPassbook() {
        Intent fetched = fetchBalance();
        BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class, fetched).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("₹ 128,600", text(root, R.id.emplyee));
        assertEquals("₹ 46,100", text(root, R.id.employer));
        assertEquals("₹ 2,500", text(root, R.id.pension));
        // pfbal is employee plus employer: 128,600 + 46,100 = 174,700, shown without a comma.
        // totbal adds pension: 174,700 + 2,500 = 177,200.
        assertEquals("₹ 174700", text(root, R.id.pfbal));
        assertEquals("₹ 177200", text(root, R.id.totbal));

        activity.findViewById(R.id.detail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MEMBER, detail.getStringExtra("memid"));
        // The statement list is passed on unchanged to the passbook screen.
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
