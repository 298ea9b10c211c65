/*
 * Reads a stored night-mode flag, applies it app-wide through AppCompatDelegate, and then colours
 * the given window's status bar to match. applyTheme picks the mode and passes an int to
 * applyStatusBar, which does only the status-bar work.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.munnaaseelanny.pfbalancehindi.R;

/**
 * Applies dark/light theme and sets the status bar appearance.
 */
public class ThemeHelper {

    public Context context;

    public ThemeHelper(Context context) {
        this.context = context;
    }

    public void applyTheme(Window window) {
        SharedPreferences prefs = context.getSharedPreferences("education-dark-mode", Context.MODE_PRIVATE);
        // When the key is missing the default is true, so the app starts in dark mode until the
        // flag is saved as false.
        boolean isDarkMode = prefs.getBoolean("IsNightMode", true);

        if (isDarkMode) {
            // night mode on
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            applyStatusBar(0, window);
        } else {
            // night mode off
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            applyStatusBar(1, window);
        }
    }

    /**
     * Mode 1 asks for dark status-bar icons on a light bar, while any other value, such as the 0
     * used for dark mode, leaves the existing UI flags as they are. Below API 23 the method
     * changes nothing.
     */
    public void applyStatusBar(int mode, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.contentBodyColor));

            if (mode == 1) {
                // setSystemUiVisibility replaces the decor view's whole flag set rather than
                // adding one flag to it.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
}
