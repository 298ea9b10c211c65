/*
 * Shows a screen whose button opens the phone dialer with a fixed number already entered, and
 * applies the app theme to the window. It also loads a 50dp banner ad into the adView container.
 * The ad listener only reacts to errors, by showing the message in a toast, and onDestroy releases
 * the banner.
 */
package com.valroria.pfhindiapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class MiscallActivity extends AppCompatActivity {
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscall);
        final Button button = (Button) findViewById(R.id.buttonMisscall);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri number = Uri.parse("tel:01122901406");
                // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                // permission is used here.
                Intent dial = new Intent(Intent.ACTION_DIAL, number);
                startActivity(dial);
            }
        });
        ThemeHelper th = new ThemeHelper(this);
        th.applyTheme(this.getWindow());
        // The placement ID comes from the banner1 string resource.
        adView = new AdView(this, getString(R.string.banner1), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        // Empties the container first so the banner is its only child.
        adContainer.removeAllViewsInLayout();
        adContainer.addView(adView);
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(
                        MiscallActivity.this,
                        TextHelper.newBuilder("Error: ").append(adError.getErrorMessage()).toString(),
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
        // The listener is attached through the load config, so errors during this load reach
        // onError.
        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(listener).build();
        adView.loadAd(loadAdConfig);
    }

    @Override
    public void onDestroy() {
        // Frees the banner's resources before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
