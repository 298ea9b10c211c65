/*
 * Shows PF balances passed in by the launching intent: employee share, employer share, pension,
 * and two sums derived from them. The detail button forwards the statement list and member ID to
 * DetailActivity. A 50dp banner ad is loaded first, and the theme is applied last.
 */
package com.valroria.pfhindiapp.balancecheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.text.TextHelper;
import app.ui.ThemeHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.munnaaseelanny.pfbalancehindi.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class BalanceActivity extends AppCompatActivity {
    public AdView adView;
    public TextView employerBalanceView;
    public TextView totalBalanceView;
    public TextView pfBalanceView;
    public TextView employeeBalanceView;
    public TextView pensionBalanceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        adView = new AdView(this, getString(R.string.banner1), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        adContainer.removeAllViewsInLayout();
        adContainer.addView(adView);
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(
                        BalanceActivity.this,
                        TextHelper.newBuilder("Error: ").append(adError.getErrorMessage()).toString(),
                        Toast.LENGTH_LONG).show();
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(listener).build();
        adView.loadAd(loadAdConfig);


        // Read as a raw list and passed on unchanged to DetailActivity.
        ArrayList statement = (ArrayList) getIntent().getSerializableExtra("statement");
        String empBal = getIntent().getStringExtra("empbal");
        String emrBal = getIntent().getStringExtra("emrbal");
        String totBal = getIntent().getStringExtra("totalbal");
        // Declared final so the click listener below can capture it.
        final String memid = getIntent().getStringExtra("memid");

        employeeBalanceView = (TextView) findViewById(R.id.emplyee);
        employerBalanceView = (TextView) findViewById(R.id.employer);
        pensionBalanceView = (TextView) findViewById(R.id.pension);
        pfBalanceView = (TextView) findViewById(R.id.pfbal);
        totalBalanceView = (TextView) findViewById(R.id.totbal);
        // Strips thousands separators between digits
        Pattern pattern = Pattern.compile("(?<=[\\d])(,)(?=[\\d])");
        empBal = pattern.matcher(empBal).replaceAll("");
        emrBal = pattern.matcher(emrBal).replaceAll("");
        totBal = pattern.matcher(totBal).replaceAll("");
        // PF balance is employee plus employer share, so "12,000" and "3,500" give 15500. Any
        // decimal point or other non-digit left in the string makes parseInt throw
        // NumberFormatException.
        int pfbal = Integer.parseInt(empBal) + Integer.parseInt(emrBal);
        // Adds the third figure to the same two shares: 12000 + 3500 + 2000 gives 17500. The sum
        // is plain int arithmetic.
        int totalbal = Integer.parseInt(empBal) + Integer.parseInt(emrBal) + Integer.parseInt(totBal);
        // The three raw figures are shown as received, separators included, while the two sums are
        // shown without separators.
        employeeBalanceView.setText("₹ " + getIntent().getStringExtra("empbal"));
        employerBalanceView.setText("₹ " + getIntent().getStringExtra("emrbal"));
        // The pension line shows the value of the "totalbal" extra.
        pensionBalanceView.setText("₹ " + getIntent().getStringExtra("totalbal"));
        pfBalanceView.setText("₹ " + Integer.toString(pfbal));
        totalBalanceView.setText("₹ " + Integer.toString(totalbal));
        final Button button = (Button) findViewById(R.id.detail);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statement list and member ID are passed to the detail screen under the same
                // extra keys used here.
                Intent in = new Intent(BalanceActivity.this, DetailActivity.class);
                in.putExtra("statement", statement);
                in.putExtra("memid", memid);
                startActivity(in);
            }
        });
        ThemeHelper th = new ThemeHelper(this);
        th.applyTheme(this.getWindow());
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity is destroyed.
        adView.destroy();
        super.onDestroy();
    }
}
