/*
 * Displays an HTML statement passed in the "statement" extra inside a WebView with JavaScript
 * enabled, then applies the saved theme and loads a banner ad into the adView container. The
 * adView field is created in onCreate and destroyed in onDestroy, so onDestroy depends on onCreate
 * having reached the banner setup.
 */
package com.valroria.pfhindiapp.claimstatus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ThemeHelper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.munnaaseelanny.pfbalancehindi.R;

public class ClaimWebviewActivity extends AppCompatActivity {

	public String statement;




	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statement=getIntent().getStringExtra("statement");

		setContentView(R.layout.activity_webview);

		WebView w=(WebView) findViewById(R.id.webview1);
		// loadData takes the HTML text itself rather than a URL. The mime type and the encoding
		// argument tell the view to read that text as UTF-8.
		w.loadData(statement, "text/html; charset=utf-8", "UTF-8");
		// JavaScript is turned on for the loaded statement markup, and the SuppressLint annotation
		// on onCreate silences lint's warning about this call.
		w.getSettings().setJavaScriptEnabled(true);


		ThemeHelper he=new ThemeHelper(ClaimWebviewActivity.this);
		he.applyTheme(getWindow());

		// The banner is 50dp high, uses the banner1 id from resources, and replaces any views
		// already inside the adView container.
		adView = new AdView(ClaimWebviewActivity.this, getString(R.string.banner1), AdSize.BANNER_HEIGHT_50);

		// Find the Ad Container
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);

		// Add the ad view to your activity layout
		adContainer.removeAllViewsInLayout();

		adContainer.addView(adView);

        // Only onError does anything: it shows the ad error message in a long toast.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(
                        ClaimWebviewActivity.this,
                        "Error: " + adError.getErrorMessage(),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback

            }
        };

        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();

        adView.loadAd(loadAdConfig);

	}

    /**
     * Assigned in onCreate and released in onDestroy.
     */
    public AdView adView;

	@Override
	public void onDestroy() {
		// The ad view is destroyed before the activity's own teardown, as in the login screen.
		adView.destroy();
		super.onDestroy();
	}
}
