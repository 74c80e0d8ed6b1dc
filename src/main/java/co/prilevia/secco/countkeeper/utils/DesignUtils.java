/*
 * Sets an activity's theme from the stored preference: 1 selects AppTheme, 2 AppThemeDark, and any
 * other value keeps the current theme.
 */
package co.prilevia.secco.countkeeper.utils;

import android.app.Activity;

import co.prilevia.secco.countkeeper.R;

public class DesignUtils {
    public static void setUserTheme(Activity activity) {
        int currentTheme = PreferencesInterface.getApplicationTheme(activity);

        switch (currentTheme) {
            case 1:
                activity.setTheme(R.style.AppTheme);
                break;
            case 2:
                activity.setTheme(R.style.AppThemeDark);
                break;
        }
    }
}
