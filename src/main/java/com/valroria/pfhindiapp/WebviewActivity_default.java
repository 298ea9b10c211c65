/*
 * Opens the page named by the "url" intent extra in a WebView with JavaScript and zoom enabled. It
 * uses PageLoadClient for page events and WebviewTouchListener for touches. The cache and history
 * are cleared before loading, so each launch starts without stored pages. It then applies the app
 * theme and loads a 50dp banner ad whose only active callback toasts load errors. onDestroy
 * releases the banner.
 */
package com.valroria.pfhindiapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.text.TextHelper;
import app.ui.PageLoadClient;
import app.ui.ThemeHelper;
import app.ui.WebviewTouchListener;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.munnaaseelanny.pfbalancehindi.R;

public class WebviewActivity_default extends AppCompatActivity {

    /**
     * Adds no overrides and ignores its context, so it acts as a plain WebChromeClient.
     */
    public class ChromeClient extends WebChromeClient {
        public ChromeClient(Context context) {
        }
    }

    public String url;
    public WebView webView;
    public AdView adView;
    public float touchPosition;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the launching intent has no "url" extra.
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview1);
        WebChromeClient webchrome = new ChromeClient(this);
        webView.setWebChromeClient(webchrome);
        webView.setWebViewClient(new PageLoadClient(this));
        // Passing true also deletes the cached files on disk, not just those in memory.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // The on-screen zoom buttons only appear because built-in zoom is enabled on the next
        // line.
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setOnTouchListener(new WebviewTouchListener(this));
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        ThemeHelper th = new ThemeHelper(this);
        th.applyTheme(this.getWindow());
        // The banner uses the same placement resource as the other screens.
        adView = new AdView(this, getString(R.string.banner1), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        adContainer.removeAllViewsInLayout();
        adContainer.addView(adView);
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Shows the ad SDK's error text for a failed load.
                Toast.makeText(
                        WebviewActivity_default.this,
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
    }

    @Override
    public void onDestroy() {
        // Frees the banner before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
