/*
 * Robolectric checks for three screens. ClaimDetailActivity reads a flat list two strings at a
 * time into title/value rows. ClaimWebviewActivity loads its "statement" extra as page data.
 * WebviewActivity_default loads its "url" extra, keeps links inside its WebView and shows a dialog
 * on load errors. Its touch listener holds horizontal drags at the X of the touch-down and
 * consumes moves made with two fingers.
 */
package com.valroria.pfhindiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.munnaaseelanny.pfbalancehindi.R;
import com.valroria.pfhindiapp.claimstatus.ClaimDetailActivity;
import com.valroria.pfhindiapp.claimstatus.ClaimWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebAndClaimScreensTest {

    @Test
    public void claimDetailShowsMemberIdAndOneRowPerPair() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimDetailActivity.class)
                .putExtra("statement", new ArrayList<>(Arrays.asList("Status", "Settled", "Amount", "12,000")))
                .putExtra("memid", "MHBAN00123450000012345");
        ClaimDetailActivity activity = Robolectric.buildActivity(ClaimDetailActivity.class, intent).setup().get();
        assertEquals("MHBAN00123450000012345", ((TextView) activity.findViewById(R.id.plate)).getText().toString());
        RecyclerView.Adapter adapter = activity.detailRecyclerView.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // A holder is created and bound directly so the adapter is checked without any layout
        // pass; the FrameLayout only serves as the inflation parent.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("Amount", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("12,000", ((TextView) row.itemView.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void claimPageShowsGivenHtmlWithJavaScript() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimWebviewActivity.class)
                .putExtra("statement", "<h1>Claim settled</h1>");
        ClaimWebviewActivity activity = Robolectric.buildActivity(ClaimWebviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview1);
        // The HTML must reach loadData unchanged.
        assertEquals("<h1>Claim settled</h1>", shadowOf(webView).getLastLoadData().data);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void webPageLoadsUrlKeepsLinksShowsDialogOnErrorAndHandlesTouch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity_default.class)
                .putExtra("url", "http://127.0.0.1/claim");
        WebviewActivity_default activity = Robolectric.buildActivity(WebviewActivity_default.class, intent).setup().get();
        WebView webView = activity.webView;
        assertEquals("http://127.0.0.1/claim", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getBuiltInZoomControls());
        assertTrue(webView.getSettings().getDisplayZoomControls());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true and loading the link into the same WebView makes it the last loaded URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next"));
        assertEquals("http://127.0.0.1/next", shadowOf(webView).getLastLoadedUrl());
        // Any error code leads to the dialog; ERROR_HOST_LOOKUP is just one input.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://127.0.0.1/next");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View.OnTouchListener listener = shadowOf(webView).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // Trace: the down event at (10, 20) records X = 10, and the move to (60, 25) has its X
        // reset to 10 while Y stays 25. Vertical scrolling therefore passes through but sideways
        // movement does not. Both calls return false, so the WebView still handles each event.
        assertFalse(listener.onTouch(webView, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0)));
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60f, 25f, 0);
        assertFalse(listener.onTouch(webView, move));
        assertEquals(10f, move.getX(), 0f);
        assertEquals(25f, move.getY(), 0f);

        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // A move with two pointers returns true, which consumes it so the WebView never receives
        // the pinch.
        MotionEvent pinch = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        assertTrue(listener.onTouch(webView, pinch));
    }
}
