/*
 * Shows a screen whose button opens a messaging app with a fixed recipient and message text
 * already filled in. A toast is shown when no app can handle that request. Like the call screen,
 * it applies the app theme and loads a 50dp banner ad whose only active callback toasts load
 * errors. onDestroy releases the banner.
 */
package com.valroria.pfhindiapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

public class SmsActivity extends AppCompatActivity {
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        final Button button = (Button) findViewById(R.id.buttonSMS);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = "+917738299899";  // The number on which you want to send SMS
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("smsto:"));
                // Intent.setType clears the data set on the previous line. The intent is therefore
                // matched by this MIME type alone, and the recipient and text travel in the
                // address and sms_body extras.
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", number);
                sendIntent.putExtra("sms_body", "EPFOHO UAN ENG");
                try {
                    // This only opens the messaging app with the draft; the user still has to send
                    // it. The log line runs once the app has launched, not when a message is sent.
                    startActivity(sendIntent);
                    Log.i("Finished sending SMS...", "");
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SmsActivity.this,
                            "SMS faild, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        ThemeHelper th = new ThemeHelper(this);
        th.applyTheme(this.getWindow());
        adView = new AdView(this, getString(R.string.banner1), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        // Clears any views already in the container so the banner is its only child.
        adContainer.removeAllViewsInLayout();
        adContainer.addView(adView);
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(
                        SmsActivity.this,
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
        // Loading starts here; failures arrive asynchronously in onError.
        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(listener).build();
        adView.loadAd(loadAdConfig);
    }

    @Override
    public void onDestroy() {
        // Releases the banner before the activity itself is destroyed.
        adView.destroy();
        super.onDestroy();
    }
}
