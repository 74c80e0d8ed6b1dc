package co.prilevia.secco.commons;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import co.prilevia.secco.countkeeper.utils.PreferencesInterface;

public class EdgeToEdgeUtils {
    /**
     * Allows edgeToEdge display before setContentView is called
     * @param activity Activity whose window is drawn edge to edge
     */
    public static void beforeSetContentView(Activity activity){
        // Must run before setContentView. Content then draws behind the system bars until
        // afterSetContentView pads it back in.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }


    /**
     * Adds padding to the entire content within the {@link android.R.id#content},
     * which is the view containing the contents of your Activity before adding any system bars,
     * on systems that call {@link android.view.Window#setDecorFitsSystemWindows(boolean)} with the parameter of <code>false</code>.
     *
     * Must call after setContentView is called.
     */
    public static void afterSetContentView(Activity activity) {
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // The insets include space for a notch cutout.
            Insets cutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());

            // Determine which inset is greater, then add padding appropriate for that.
            int top = Math.max(systemInsets.top, cutoutInsets.top);
            int bottom = Math.max(systemInsets.bottom, cutoutInsets.bottom);
            int left = Math.max(systemInsets.left, cutoutInsets.left);
            int right = Math.max(systemInsets.right, cutoutInsets.right);

            // Each side uses the larger of the bar and cutout insets, e.g. status bar 63 px and
            // notch 90 px give top padding 90. This replaces any padding set on the content view.
            v.setPadding(left, top, right, bottom);

            // Returned unconsumed so child views still receive the insets.
            return windowInsets;
        });

        // Status Bar icons color configuration. Only the light status bar flag changes, so the
        // layout flags that beforeSetContentView sets below API 30 stay.
        View decorView = activity.getWindow().getDecorView();
        if (PreferencesInterface.getApplicationTheme(activity) == 1){
            // Set Status bar icons color to black
            // Enable light status bar
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Theme value 1 gets dark icons on a white bar; every other value gets light icons on
            // black.
            activity.getWindow().setStatusBarColor(Color.WHITE);
        } else {
            // Set Status bar icons color to white
            // disable light status bar control
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
