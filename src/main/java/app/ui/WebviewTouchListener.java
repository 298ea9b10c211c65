/*
 * Touch listener that pins a one-finger gesture's X coordinate to where it began. The activity's
 * touchPosition field carries that X from the down event to later events. Multi-finger events are
 * consumed, and every other event returns false so the view still handles it.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.valroria.pfhindiapp.WebviewActivity_default;

/**
 * Handles touch events for WebViews: ignores multi-touch and keeps the X position where a touch started.
 */
public class WebviewTouchListener implements View.OnTouchListener {

    public final WebviewActivity_default activity;

    public WebviewTouchListener(WebviewActivity_default activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Returning true consumes the event, so the view receives no multi-finger input such as
        // pinch zoom.
        if (pointerCount > 1) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // record start X position
                activity.touchPosition = event.getX();
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // keep the X position where the touch started
                event.setLocation(activity.touchPosition, event.getY());
                return false;

            default:
                return false;
        }
    }
}
