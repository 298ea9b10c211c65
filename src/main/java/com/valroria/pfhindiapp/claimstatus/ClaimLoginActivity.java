/*
 * Collects a UAN number and a password, optionally remembers the number in "loginPrefs", validates
 * both fields, hashes the password, then opens CaptchaActivity with the number and the hash as
 * extras. onCreate wires the views, restores saved login state, applies the theme and loads a
 * banner ad, and onClick does the rest. The hash is the MD5 of the password as 32 hex digits,
 * wrapped in fixed text on both sides, then SHA-512 hex via sha512Hex. onDestroy releases the ad
 * view.
 */
package com.valroria.pfhindiapp.claimstatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ThemeHelper;
import com.valroria.pfhindiapp.balancecheck.CaptchaActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.munnaaseelanny.pfbalancehindi.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ClaimLoginActivity extends AppCompatActivity implements View.OnClickListener {
	public CheckBox saveLoginCheckBox;
	public Button loginButton;
	public EditText usernameField, passwordField;
	public String uanNumber, password;

	public SharedPreferences loginPrefs;
	public SharedPreferences.Editor loginPrefsEditor;
	/**
	 * Boxed flag read once in onCreate from the "saveLogin" preference.
	 */
	public Boolean saveLogin;
	public AdView adView;


	@Override
	public void onClick(View v) {
		if (v == loginButton) {

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
			
			uanNumber = usernameField.getText().toString();
			password = passwordField.getText().toString();

			// When checked, only the username is stored and any stored password is removed. When
			// unchecked, clear() wipes every key, including saveLogin, so the next onCreate
			// restores nothing. commit() writes synchronously.
			if (saveLoginCheckBox.isChecked()) {
				loginPrefsEditor.putBoolean("saveLogin", true);
				loginPrefsEditor.putString("username", uanNumber);
				loginPrefsEditor.remove("password");
			} else {
				loginPrefsEditor.clear();
			}
			loginPrefsEditor.commit();
		}

		// The three checks run in order and each calls requestFocus, so the last failing one
		// decides focus and error. For example, a blank number and a blank password end with the
		// number field focused and showing the empty-number message.
		if (TextUtils.isEmpty(password)) {
			passwordField
					.setError(getString(R.string.password_cannot_be_empty));
			passwordField.requestFocus();
		}
		if (uanNumber.length() < 12) {
			usernameField.setError(getString(R.string.invalid_uan_number));
			usernameField.requestFocus();
		}

		if (TextUtils.isEmpty(uanNumber)) {
			usernameField
					.setError(getString(R.string.uan_number_cannot_be_empty));
			usernameField.requestFocus();
		}

		// The captcha screen opens only when the number has at least 12 characters and the
		// password is non-empty; otherwise only the error markers remain.
		if (!TextUtils.isEmpty(uanNumber)&& uanNumber.length() >= 12) {
			if (!TextUtils.isEmpty(password)) {
				// hash the password with MD5
				byte[] bytesOfMessage;
				String mdEnc = null;
				try {
					// getBytes() with no charset uses the platform default encoding, whereas
					// sha512Hex uses UTF-8.
					bytesOfMessage = password
							.getBytes();

					MessageDigest md = MessageDigest.getInstance("MD5");
					md.update(bytesOfMessage, 0, bytesOfMessage
							.length);

					BigInteger bigInt = new BigInteger(1, md.digest());
					// BigInteger drops leading zero digits, so the hex can be shorter than 32
					// characters. For example, a digest starting with 0x0A gives 31 digits
					// starting "a", and the loop below pads it to "0a...".
					mdEnc = bigInt.toString(16);
					// Now we need to zero pad it if you actually want the full
					// 32 chars.
					while (mdEnc.length() < 32) {
						mdEnc = "0" + mdEnc;
					}

				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				// The chained assignment also overwrites the password field with the wrapped MD5
				// text. If SHA-512 succeeds, that field is replaced again by the final hash sent
				// in the intent. If MD5 was unavailable, mdEnc is null and the text "null" gets
				// wrapped.
				String preEncPassword = password = "SALT_PLACEHOLDER" + mdEnc+"SALT_PLACEHOLDER";
				// hash the salted value with SHA-512

				try {
					this.password = sha512Hex(
							preEncPassword);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				 Intent intent = new Intent(
				 ClaimLoginActivity.this,
				 CaptchaActivity.class);
				 intent.putExtra("uannumber", uanNumber);
				 intent.putExtra("password", this.password);
				 startActivity(intent);
			}
		}

	}

	/**
	 * Returns lowercase hex with two digits per byte, which is 128 characters for SHA-512's
	 * 64-byte digest.
	 */
	public static String sha512Hex(String str)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-512");
		byte[] hash = digest.digest(str.getBytes("UTF-8"));
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < hash.length; i++) {
			// "& 0xff" stops sign extension and "| 0x100" forces three hex digits, so
			// substring(1,3) keeps a leading zero. For example, byte 0x05 becomes "105" and then
			// "05", and byte -1 becomes "1ff" and then "ff".
			String hex = Integer.toHexString(0xff & hash[i] | 0x100);
			hexString.append(hex.substring(1, 3));
		}
		return hexString.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_claim);

		loginButton = (Button) findViewById(R.id.buttonLogin);
		loginButton.setOnClickListener(this);
		usernameField = (EditText) findViewById(R.id.editTextUsername);
		passwordField = (EditText) findViewById(R.id.editTextPassword);
		saveLoginCheckBox = (CheckBox) findViewById(R.id.saveLoginCheckBox);

		loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		loginPrefsEditor = loginPrefs.edit();

		// Restores the saved username and whatever is stored under "password". onClick never
		// stores a password, so that field comes back empty.
		saveLogin = loginPrefs.getBoolean("saveLogin", false);
		if (saveLogin == true) {
			usernameField.setText(loginPrefs.getString("username", ""));
			passwordField.setText(loginPrefs.getString("password", ""));
			saveLoginCheckBox.setChecked(true);
		}
		
		ThemeHelper he=new ThemeHelper(ClaimLoginActivity.this);
		he.applyTheme(getWindow());

		// Creates a 50dp-high banner from the banner1 resource id and puts it in the adView
		// container, after removeAllViewsInLayout clears whatever the container held before.
		adView = new AdView(ClaimLoginActivity.this, getString(R.string.banner1), AdSize.BANNER_HEIGHT_50);

		// Find the Ad Container
		final LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);

		// Add the ad view to your activity layout
		adContainer.removeAllViewsInLayout();

		adContainer.addView(adView);

		
		final AdListener adListener = new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad error callback
				Toast.makeText(
						ClaimLoginActivity.this,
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

	// The only active callback is onError, which shows the ad error message in a long toast; the
	// others do nothing.
	final AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();

	adView.loadAd(loadAdConfig);


	}

	@Override
	public void onDestroy() {
		// The ad view is destroyed before the activity's own teardown runs.
		adView.destroy();
		super.onDestroy();
	}
}
