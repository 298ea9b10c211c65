/*
 * WebViewClient that opens every requested link in the same WebView and shows the no-internet
 * dialog for any load error.
 */
package app.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links opening inside the same WebView and shows the no-internet dialog when a page fails
 * to load.
 */
public class PageLoadClient extends WebViewClient {
    public final Context context;

    public PageLoadClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loadUrl marks the navigation as handled here, so it stays in this
        // WebView.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every error code gets the same dialog, built fresh from the stored context.
        new NoInternetDialog(context).showNoInternetDialog();
    }
}
