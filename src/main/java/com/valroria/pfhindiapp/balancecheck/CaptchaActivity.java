/*
 * Logs a member into the passbook site with a captcha the user solves, then scrapes the balances
 * and transaction rows from the statement. CaptchaLoadTask fetches the login page, keeps its
 * session cookies and shows the embedded captcha image. The submit button starts LoginTask, whose
 * success starts PassbookPageTask, which starts StatementTask, so every request reuses the cookies
 * from the captcha load. The tasks pass data only through the activity's public fields (cookies,
 * memberId, memberToken, statementPath and the balances), so each must run after the one that
 * fills them. The results go to BalanceActivity as intent extras, with each transaction flattened
 * into five consecutive strings.
 */
package com.valroria.pfhindiapp.balancecheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.munnaaseelanny.pfbalancehindi.R;

import app.ui.NoInternetDialog;
import app.ui.ThemeHelper;
import app.balance.ui.dialog.CaptchaErrorListener;
import app.balance.ui.dialog.CredentialErrorListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CaptchaActivity extends AppCompatActivity
{
    public AdView adView;
    public String employerBalance, totalBalance, uanNumber, password, statementHtml, passbookTableHtml, loginResponse, passbookPageHtml;
    /**
     * StatementTask fills statementRows with five strings per transaction and copies them into
     * statementList, which is the list sent on; both are cleared at the start of each statement
     * lookup.
     */
    public ArrayList<String> statementList = new ArrayList<>(), statementRows = new ArrayList<>();
    public ProgressDialog progressDialog;
    public EditText captchaInput;
    public ImageView captchaImage;
    public Button submitButton;
    /**
     * Session cookies from the latest captcha page load; every later request sends them, which
     * ties the typed captcha answer to the image shown.
     */
    public Map cookies;
    /**
     * captchaBase64 is only the payload part of the image source; memberId and memberToken come
     * from the last member option on the passbook page; statementPath is the ajax path read from
     * its scripts.
     */
    public String captchaBase64, captchaAnswer, memberId, memberToken, statementPath, employeeBalance;
    /** The passbook site's address, set by the system property "passbook.site". */
    public String siteUrl = System.getProperty("passbook.site", "https://passbook.epfindia.gov.in/MemberPassBook");

    /**
     * Hides the current captcha and shows the loading panel until CaptchaLoadTask's onPostExecute
     * swaps them back; the new load also replaces cookies, so the next login belongs to the
     * session of the new image.
     */
    public void Refresh(View view)
    {
        findViewById(R.id.imageView).setVisibility(View.GONE);
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        new CaptchaLoadTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);
        captchaImage = findViewById(R.id.imageView);
        TextView refreshcaptcha = findViewById(R.id.refreshcaptcha);
        captchaInput = findViewById(R.id.editTextAnswer);
        submitButton = findViewById(R.id.buttonSubmit);
        uanNumber = getIntent().getStringExtra("uannumber");
        password = getIntent().getStringExtra("password");
        // When offline at start, no captcha load runs and cookies stay unset until a refresh
        // succeeds.
        if (!isNetworkAvailable())
        {
            new NoInternetDialog(CaptchaActivity.this).showNoInternetDialog();
        }
        else
            new CaptchaLoadTask().execute();
        submitButton.setOnClickListener(new View.OnClickListener()
        {
                    @Override
                    public void onClick(View v)
                    {
                        // The empty-answer and network checks run independently, so an empty
                        // answer while offline both marks the field and shows the dialog;
                        // LoginTask starts only when both checks pass.
                        captchaAnswer = captchaInput.getText().toString();
                        if (TextUtils.isEmpty(captchaAnswer))
                        {
                            captchaInput.setError(getString(R.string.please_enter_captcha));
                            captchaInput.requestFocus();
                        }
                        if (!isNetworkAvailable())
                        {
                            new NoInternetDialog(CaptchaActivity.this).showNoInternetDialog();
                        }
                        if ((!TextUtils.isEmpty(captchaAnswer)) && (isNetworkAvailable()))
                        {
                            new LoginTask().execute();
                        }
                    }
                });
        new ThemeHelper(this).applyTheme(getWindow());
        // The banner is built after the layout and theme are set up; a load failure is only
        // reported as a toast.
        adView = new AdView(this, getString(R.string.banner1), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.removeAllViewsInLayout();
        adContainer.addView(adView);
        final AdListener adListener = new AdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError)
            {
                Toast.makeText(CaptchaActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onAdLoaded(Ad ad)
            { }
            @Override
            public void onAdClicked(Ad ad)
            { }
            @Override
            public void onLoggingImpression(Ad ad)
            { }
        };
        final AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(loadAdConfig);
    }

    @Override
    public void onDestroy()
    {
        // The ad view is destroyed before the activity's own teardown so it does not outlive the
        // activity.
        adView.destroy();
        super.onDestroy();
    }

    public final boolean isNetworkAvailable()
    {
        @SuppressWarnings("ConstantConditions") ConnectivityManager connectivityManager = (ConnectivityManager) CaptchaActivity.this.getSystemService(CONNECTIVITY_SERVICE);
        // The device counts as online only when an active network exists and reports itself
        // connected.
        return (connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isConnected());
    }

    // Loads the login page, keeps its cookies and extracts the base64 captcha image.
    public class CaptchaLoadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        public void onPreExecute()
        { super.onPreExecute(); }

        @Override
        public Void doInBackground(Void... voids)
        {
            StringBuilder errorMessage = new StringBuilder();
            try
            {
                // The timeout below is in milliseconds, so 100000 allows 100 seconds for the login
                // page.
                Connection captchaConnection = Jsoup.connect(siteUrl + "/Login");
                captchaConnection.timeout(100000);
                Connection.Response captchaResponse = captchaConnection.execute();
                // Cookies are kept even when the status is not 200, since the session is needed
                // for any later login attempt.
                cookies = captchaResponse.cookies();
                if (captchaResponse.statusCode() == 200)
                {
                    Document loginPage = Jsoup.parse(captchaResponse.body());
                    Elements captchaElements = loginPage.select("[name=imgCaptcha]");
                    // The src is a data URI such as "data:image/png;base64,AAAA"; everything after
                    // the first comma is the base64 payload, and with no comma indexOf gives -1 so
                    // the whole value is kept.
                    captchaBase64 = captchaElements.attr("src").substring(captchaElements.attr("src").indexOf(",") + 1);
                }
                else
                    captchaBase64 = null;
            }
            catch (IOException e)
            { errorMessage.append("Error : ").append(e.getMessage()).append("\n"); }
            // An IOException leaves captchaBase64 as it was, so the collected message is not shown
            // and onPostExecute redraws any earlier captcha.
            return null;
        }

        @Override
        public void onPostExecute(Void bitmap)
        {
            super.onPostExecute(bitmap);
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            // A null value means no load gave a captcha yet, or the last had a status other than 200.
            if (captchaBase64 != null)
            {
                // Decodes the payload back to image bytes; BitmapFactory returns null when those
                // bytes are not a readable image.
                byte[] decodedString = Base64.decode(captchaBase64.getBytes(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                captchaImage.setImageBitmap(decodedByte);
            }
            else
                new NoInternetDialog(CaptchaActivity.this).showNoInternetDialog();
        }
    }

    public class LoginTask extends AsyncTask<String, Void, String>
    {
        /**
         * CredentialErrorListener and CaptchaErrorListener are given this task, and this accessor
         * exposes the enclosing activity to code that holds only the task.
         */
        public CaptchaActivity activity()
        { return CaptchaActivity.this; }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // This dialog stays open across PassbookPageTask and StatementTask; it is dismissed in
            // the error branches here, in PassbookPageTask's failure branch or in StatementTask's
            // onPostExecute.
            progressDialog = new ProgressDialog(CaptchaActivity.this);
            progressDialog.setTitle(getString(R.string.claim_status));
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(final String... args)
        {
            try
            {
                // The headers below make the post look like the site's own ajax login call, and
                // the cookies link it to the captcha that was shown.
                Connection connectionPost = Jsoup.connect(siteUrl + "/passbook/api/ajax/checkLogin");
                connectionPost.cookies(cookies);
                connectionPost.ignoreContentType(true);
                Connection.Request request = connectionPost.request();
                request.method(Connection.Method.POST);
                connectionPost.followRedirects(true);
                request.header("Host", "passbook.epfindia.gov.in");
                request.header("Connection", "keep-alive");
                connectionPost.userAgent("Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.121 Mobile Safari/537.36");
                request.header("X-Requested-With", "XMLHttpRequest");
                request.header("Origin", "https://passbook.epfindia.gov.in");
                request.header("Referer", "https://passbook.epfindia.gov.in/MemberPassBook/Login");
                request.header("Accept-Encoding", "gzip, deflate, br");
                request.header("Accept-Language", "en-GB,en;q=0.9,hi-IN;q=0.8,hi;q=0.7,mr-IN;q=0.6,mr;q=0.5,en-US;q=0.4");
                request.header("Sec-Fetch-Site", "same-origin");
                request.header("Sec-Fetch-Mode", "cors");
                request.header("Sec-Fetch-Dest", "empty");
                request.header("Accept", "application/json, text/javascript, */*; q=0.01");
                request.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connectionPost.data("captcha", captchaAnswer);
                connectionPost.data("password", password);
                connectionPost.data("username", uanNumber);
                // 300000 milliseconds is a five-minute limit for the login response.
                connectionPost.timeout(300000);
                loginResponse = connectionPost.execute().body();
                // The reply is classified by the site's message text: credentials are checked
                // first, so a body holding both messages counts as a credential error, and any
                // other body returns null with loginResponse set.
                if (loginResponse.contains("Invalid User Name or Password"))
                    return "credentialerror";
                else if (loginResponse.contains("Invalid Captcha code !"))
                    return "captchaerror";
            }
            catch (IOException ignored)
            { loginResponse = null; }
            // A null result means either a login without error text or a failed request;
            // onPostExecute tells them apart by whether loginResponse is null.
            return null;
        }

        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The branches are tried in order: bad credentials, bad captcha, a body with neither
            // message (taken as a logged-in session), and last a failed request.
            if (result == "credentialerror")
            {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CaptchaActivity.this);
                    alertDialog.setTitle("Error...");
                    alertDialog.setCancelable(true);
                    alertDialog.setMessage(getString(R.string.invalid_username_or_password));
                    // The OK label is built from HTML so it shows in the app's accent colour.
                    alertDialog.setPositiveButton(Html.fromHtml("<font color='#954CFB'>OK</font>"), new CredentialErrorListener(this));
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }
            else if (result != null && result.equals("captchaerror"))
            {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CaptchaActivity.this);
                alertDialog.setTitle("Error...");
                alertDialog.setCancelable(true);
                alertDialog.setMessage(getString(R.string.invalid_captcha_code));
                alertDialog.setPositiveButton(Html.fromHtml("<font color='#954CFB'>OK</font>"), new CaptchaErrorListener(this));
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }
            else if (loginResponse != null)
                new PassbookPageTask().execute();
            else
            {
                progressDialog.dismiss();
                new NoInternetDialog(CaptchaActivity.this).showNoInternetDialog();
            }
        }
    }

    // Reads the member id, its token and the statement ajax path from the passbook page.
    public class PassbookPageTask extends AsyncTask<Void, Void, Void>
    {
        @SuppressWarnings("HardCodedStringLiteral")
        @Override
        public Void doInBackground(Void... voids)
        {
            try
            {
                // This GET relies on the session cookies that the login post just authenticated.
                Connection connectionGet = Jsoup.connect(siteUrl + "/passbook");
                connectionGet.cookies(cookies);
                connectionGet.ignoreContentType(true);
                connectionGet.followRedirects(true);
                Connection.Request request = connectionGet.request();
                request.header("Host", "passbook.epfindia.gov.in");
                request.header("Connection", "keep-alive");
                connectionGet.userAgent("Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.121 Mobile Safari/537.36");
                request.header("Accept-Encoding", "gzip, deflate, br");
                request.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                // Five minutes, in milliseconds, for the passbook page.
                connectionGet.timeout(300000);
                passbookPageHtml = connectionGet.execute().body();
                Document passbook = Jsoup.parse(passbookPageHtml);
                Log.d("CaptchaActivity", "STRING33------>>>>" + passbook.outerHtml());
                Elements memberlist = passbook
                        .select("#selectmid option");
                Log.d("CaptchaActivity", "STRING2------>>>>" + memberlist.toString());
                // Each option overwrites the previous values, so with several member ids the last
                // one is used; with no options the fields keep what they held.
                for(Element member : memberlist)
                {
                    memberId = member.text();
                    memberToken = member.attr("value");
                }
                Elements scripts = passbook.select("script");
                // Without DOTALL, ".*" runs to the end of that script line, so a line ending
                // "/passbook/ajax/abc';" matches "/passbook/ajax/abc';" and the replace below
                // leaves "/passbook/ajax/abc".
                Pattern pattern = Pattern.compile("/passbook/ajax/.*");
                Matcher matcher = pattern.matcher(scripts.html());
                Log.d("CaptchaActivity", "STRING------>>>>" + matcher);
                // With no match, statementPath keeps its earlier value.
                if (matcher.find())
                {
                    statementPath = matcher.group();
                    statementPath = statementPath.replace("';", "");
                }
            }
            catch (IOException e)
            { e.printStackTrace(); }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // The statement request starts as soon as the page body was read, even if no member or
            // path was found; the progress dialog stays open for it.
            if (passbookPageHtml != null)
                new StatementTask().execute();
            else
            {
                progressDialog.dismiss();
                new NoInternetDialog(CaptchaActivity.this).showNoInternetDialog();
            }
        }
    }

    @SuppressWarnings("StringConcatenationInsideStringBufferAppend")
    public class StatementTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        public Void doInBackground(Void... voids)
        {
            // Each lookup starts from empty lists, so the statement holds this lookup's rows only.
            statementHtml = null;
            statementRows.clear();
            statementList.clear();
            try
            {
                // statementPath starts with a slash, so it is appended directly to the site
                // address.
                Connection connectionPost = Jsoup.connect(siteUrl + statementPath);
                connectionPost.cookies(cookies);
                connectionPost.ignoreContentType(true);
                Connection.Request request = connectionPost.request();
                request.method(Connection.Method.POST);
                connectionPost.followRedirects(true);
                request.header("Host", "passbook.epfindia.gov.in");
                request.header("Connection", "keep-alive");
                connectionPost.userAgent("Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.121 Mobile Safari/537.36");
                request.header("Accept-Encoding", "gzip, deflate, br");
                request.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                connectionPost.data("mid", memberId);
                connectionPost.data("midToken", memberToken);
                // The table name "tbl_" plus the member id also selects the transaction table out
                // of the returned HTML.
                connectionPost.data("tbl", "tbl_" + memberId);
                connectionPost.timeout(300000);
                String statementResponse = connectionPost.execute().body();
                JSONArray jsonArray = new JSONArray(statementResponse);
                // Only the html of the last array element is kept and parsed.
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    statementHtml = jObj.getString("html");
                }
                Element doc = Jsoup.parse(statementHtml);
                    // The summary block's first three rows hold the employee, employer and total
                    // balances in their second cell; these are first values that a footer can
                    // replace.
                    Element tableInfo = doc.select("div#div_pb_data_start").get(0);
                    Element ebal = tableInfo.select("tr").get(0);
                    employeeBalance = ebal.select("td").get(1).text();
                    Element embal = tableInfo.select("tr").get(1);
                    employerBalance = embal.select("td").get(1).text();
                    Element totbal = tableInfo.select("tr").get(2);
                    totalBalance = totbal.select("td").get(1).text();
                Element table = doc.select("table#tbl_" + memberId).get(0);
                    passbookTableHtml = table.outerHtml();
                    // tbend points at the start of "</table>", so the substring drops the closing
                    // tag and the re-parse below closes the table itself.
                    int tbstart = passbookTableHtml.indexOf("<table");
                    int tbend = passbookTableHtml.lastIndexOf("</table>");
                Element tb = Jsoup.parse("<!DOCTYPE html>" + "<html>" + "<body>" + passbookTableHtml.substring(tbstart, tbend) + "</body>" + "</html>");
                Elements footers = tb.select("tfoot.tfooter");
                Element footer_node = footers.isEmpty() ? null : footers.get(0);
                if (footer_node != null)
                {
                    // When the table has a tfoot with class tfooter, its cells 1, 2 and 5 replace
                    // the summary balances.
                    employeeBalance = footer_node.select("td").get(1).text();
                    employerBalance = footer_node.select("td").get(2).text();
                    totalBalance = footer_node.select("td").get(5).text();
                }
                Elements tables = tb.select("table");
                Element table1 = tables.isEmpty() ? null : tables.get(0);
                if (table1 != null)
                {
                    Elements rows = table1.select("tr");
                    // The first two rows are headers and the last one, if there is a footer, is the footer.
                    for (int j = 2; j < rows.size() - (footer_node == null ? 0 : 1); j++)
                    {
                        // Columns 0, 2, 3, 4 and 7 are stored in the order date, description,
                        // reference, amount, balance; for example three transactions give fifteen
                        // strings, which DetailActivity reads back in steps of five.
                        Element row = rows.get(j);
                        Elements cols = row.select("td");
                        String txdate = cols.get(0).text();
                        String descr = cols.get(2).text();
                        String reference = cols.get(3).text();
                        String txamnt = cols.get(4).text();
                        String txbal = cols.get(7).text();
                        statementRows.add(txdate);
                        statementRows.add(descr);
                        statementRows.add(reference);
                        statementRows.add(txamnt);
                        statementRows.add(txbal);
                    }
                    // The rows are copied at once after the loop, so statementList holds all of
                    // this table's transactions in page order.
                    statementList.addAll(statementRows);
                }
                else
                    statementList.add(0, "No Record(s) Found");
            }
            catch (IOException | JSONException e)
            { e.printStackTrace(); }
            return null;
        }


        @Override
        public void onPostExecute(Void aVoid)
        {
            // The dialog is closed first because every path below ends the login operation.
            progressDialog.dismiss();
            // A statement that could not be fetched or read opens no balance screen.
            if (statementHtml == null)
            {
                new NoInternetDialog(CaptchaActivity.this).showNoInternetDialog();
                return;
            }
            // statementList goes as a serializable ArrayList along with the three balance texts
            // and the member id, all read from the fields the tasks filled.
            Intent i = new Intent(CaptchaActivity.this, BalanceActivity.class);
            i.putExtra("statement", statementList);
            i.putExtra("empbal", employeeBalance);
            i.putExtra("emrbal", employerBalance);
            i.putExtra("totalbal", totalBalance);
            i.putExtra("memid", memberId);
            startActivity(i);
        }
    }
}
