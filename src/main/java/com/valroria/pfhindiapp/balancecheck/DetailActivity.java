/*
 * Shows one member's passbook transactions in a vertical list. onCreate reads the flat statement
 * list and member id from the launching intent, groups each run of five strings into a
 * StatementRow (date, description, reference, amount, balance) and hands the rows to a
 * StatementAdapter on the RecyclerView. A banner ad is then loaded and destroyed together with the
 * activity.
 */
package com.valroria.pfhindiapp.balancecheck;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.munnaaseelanny.pfbalancehindi.R;

import app.ui.ThemeHelper;
import app.balance.ui.adapter.StatementAdapter;
import app.balance.ui.model.StatementRow;

import java.util.ArrayList;

public class DetailActivity extends AppCompatActivity
{
    /**
     * Static, so every instance shares it; each onCreate replaces it with the list from its own
     * intent.
     */
    public static ArrayList<String> statementList;
    public RecyclerView recyclerView;
    public AdView adView;
    public String memberId = null;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passbook);
        // The "statement" and "memid" keys carry the flat list of transaction strings and the
        // member id shown in the header.
        statementList = (ArrayList<String>) getIntent().getSerializableExtra("statement");
        memberId = getIntent().getStringExtra("memid");
        final TextView memberid = this.findViewById(R.id.plate);
        memberid.setText(memberId);
        // Working from an array lets the loop below reach each row's five fields by index.
        String[] values = statementList.toArray(new String[0]);
        recyclerView = findViewById(R.id.detail_recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(llm);
        ArrayList<StatementRow> rowValues = new ArrayList<>();
        // Each statement row is stored as five consecutive values.
        for (int i = 0; i < values.length; i += 5)
        {
            StatementRow stmtrw = new StatementRow();
                stmtrw.date = values[i];
                stmtrw.description = values[i + 1];
                stmtrw.reference = values[i + 2];
                stmtrw.amount = values[i + 3];
                stmtrw.balance = values[i + 4];
                rowValues.add(stmtrw);
        }
        // The adapter receives the rows in the same order as the statement list, so the list shows
        // them in page order.
        StatementAdapter stmtAdapter = new StatementAdapter(this, rowValues);
        recyclerView.setAdapter(stmtAdapter);
        new ThemeHelper(this).applyTheme(getWindow());
        adView = new AdView(this, getString(R.string.banner1), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adView);
            adContainer.removeAllViewsInLayout();
            adContainer.addView(adView);
        final AdListener adListener = new AdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError)
            {
                Toast.makeText(DetailActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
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
        // The banner is released before the activity's own teardown.
        adView.destroy();
        super.onDestroy();
    }
}
