/*
 * Reads the app's user settings from the default SharedPreferences and turns them into typed
 * values for charts, the counter list, widgets, theme, number formatting and error logging. Most
 * getters take their key and their fallback default from string resources, parse the text default
 * into a boolean or int where needed, log the result under the "CountKeeper" tag and return it.
 * The one hard-coded key, "default_counters_inserted", is the only value the class writes:
 * setCountersBeenInserted sets it true and getCountersBeenInserted reads it. All methods are
 * static and share no state beyond the preferences store.
 */
package co.prilevia.secco.countkeeper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import co.prilevia.secco.countkeeper.R;

public class PreferencesInterface {
    /**
     * Prefix for debug log lines; the trailing space separates it from the method name that
     * follows.
     */
    private static final String CLASS_NAME = "PreferencesInterface ";

    //CHARTS
    public static boolean getPreferenceHasAxis(Context context) {
        //Has X and Y axis
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default lives in a string resource, so Boolean.parseBoolean turns it into a boolean:
        // only "true", in any letter case, gives true, and any other text gives false. If the key
        // holds a non-boolean value, SharedPreferences.getBoolean throws ClassCastException.
        boolean hasAxis = sharedPreferences.getBoolean(context.getString(R.string.chart_settings_has_axis_key),
                Boolean.parseBoolean(context.getString(R.string.chart_settings_has_axis_default)));
        // Every getter logs the value it returns at debug level, which shows the settings in
        // effect when tracing a problem.
        Log.d("CountKeeper", CLASS_NAME + "getPreferenceHasAxis " + hasAxis);
        return hasAxis;
    }

    public static boolean getPreferenceHasAxisLabels(Context context) {
        //Has X and Y axis labels
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Same lookup as getPreferenceHasAxis, with its own key and default resource.
        boolean hasAxisLabels = sharedPreferences.getBoolean(context.getString(R.string.chart_settings_has_axis_labels_key),
                Boolean.parseBoolean(context.getString(R.string.chart_settings_has_axis_labels_default)));
        Log.d("CountKeeper", CLASS_NAME + "getPreferenceHasAxisLabels " + hasAxisLabels);
        return hasAxisLabels;
    }

    public static boolean getPreferenceHasValueLabels(Context context) {
        //Has value labels
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Same pattern, with the value-labels key and default.
        boolean hasValueLabels = sharedPreferences.getBoolean(context.getString(R.string.chart_settings_has_value_labels_key),
                Boolean.parseBoolean(context.getString(R.string.chart_settings_has_value_labels_default)));
        Log.d("CountKeeper", CLASS_NAME + "getPreferenceHasValueLabels " + hasValueLabels);
        return hasValueLabels;
    }

    public static boolean getShowInactiveCounters(Context context) {
        //Select is you want to show inactive Counters
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Feeds the choice of which Counters are listed; the default resource decides the
        // behaviour on a fresh install.
        boolean showInactiveCounters = sharedPreferences.getBoolean(context.getString(R.string.settings_show_inactive_counters_key),
                Boolean.parseBoolean(context.getString(R.string.settings_show_inactive_counters_default)));
        Log.d("CountKeeper", CLASS_NAME + "getShowInactiveCounters " + showInactiveCounters);
        return showInactiveCounters;
    }

    public static boolean getShowTotalsForCounters(Context context) {
        //Select is you want to show totals per Counter in general
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Same boolean lookup; the totals, percentages, averages and reset-button flags below each
        // use their own key and default pair.
        boolean showTotalsForCounters = sharedPreferences.getBoolean(context.getString(R.string.settings_show_totals_for_counters_key),
                Boolean.parseBoolean(context.getString(R.string.settings_show_totals_for_counters_default)));
        Log.d("CountKeeper", CLASS_NAME + "getShowTotalsForCounters " + showTotalsForCounters);
        return showTotalsForCounters;
    }

    public static boolean getShowPercentagesForCounters(Context context) {
        //Select is you want to show percentages per Counter in general
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showPercentagesForCounters = sharedPreferences.getBoolean(context.getString(R.string.settings_show_percentages_for_counters_key),
                Boolean.parseBoolean(context.getString(R.string.settings_show_percentages_for_counters_default)));
        Log.d("CountKeeper", CLASS_NAME + "getShowPercentagesForCounters " + showPercentagesForCounters);
        return showPercentagesForCounters;
    }

    public static boolean getShowAveragesForCounters(Context context) {
        //Select is you want to show averages per Counter in general
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showAveragesForCounters = sharedPreferences.getBoolean(context.getString(R.string.settings_show_averages_for_counters_key),
                Boolean.parseBoolean(context.getString(R.string.settings_show_averages_for_counters_default)));
        Log.d("CountKeeper", CLASS_NAME + "getShowAveragesForCounters " + showAveragesForCounters);
        return showAveragesForCounters;
    }

    public static boolean getShowResetButtonForCounters(Context context) {
        //Select is you want to show reset button per Counter in general
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showResetButtonForCounters = sharedPreferences.getBoolean(context.getString(R.string.settings_show_reset_button_for_counters_key),
                Boolean.parseBoolean(context.getString(R.string.settings_show_reset_button_for_counters_default)));
        Log.d("CountKeeper", CLASS_NAME + "getShowResetButtonForCounters " + showResetButtonForCounters);
        return showResetButtonForCounters;
    }

    public static boolean getCountersBeenInserted(Context context) {
        //Reveal's whether default Counters have been inserted in the database
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is a literal, not a resource, so it must match the one written in
        // setCountersBeenInserted exactly. The false default means a fresh install reports that
        // the default Counters are not yet in the database.
        boolean everBeenInserted = prefs.getBoolean("default_counters_inserted", false);
        Log.d("CountKeeper", "PreferencesInterface.getCountersBeenInserted: " + everBeenInserted);
        return everBeenInserted;
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public static void setCountersBeenInserted(Context context) {
        //Sets flag telling default Counters have been inserted in the database
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("default_counters_inserted", true).apply();
        Log.d("CountKeeper", "PreferencesInterface.setCountersBeenInserted true");
    }

    public static int getPreferenceWidgetRefreshHours(Context context) {
        //Select how often to refresh widget(s)
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting is kept as text, so it is read with getString and parsed to an int below.
        String refreshTimeGetString = sharedPreferences.getString(context.getString(R.string.settings_widget_refresh_time_key),
                context.getString(R.string.settings_widget_refresh_time_default));

        Log.d("CountKeeper", CLASS_NAME + "getPreferenceWidgetRefreshHours " + refreshTimeGetString);

        // Falls back to the resource default so that parseInt never receives null.
        if (refreshTimeGetString == null) {
            refreshTimeGetString = context.getString(R.string.settings_widget_refresh_time_default);
        }

        // A stored "12" returns 12; text that is not a whole number, such as "" or "1.5", makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(refreshTimeGetString);
    }

    public static int getApplicationTheme(Context context) {
        //Select the theme for this application
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The theme is kept as a numeric code in text form; the mapping from code to theme is
        // applied by the caller.
        String theme = sharedPreferences.getString(context.getString(R.string.settings_application_theme_key),
                context.getString(R.string.settings_application_theme_default));

        Log.d("CountKeeper", CLASS_NAME + "getApplicationTheme " + theme);

        if (theme == null) {
            theme = context.getString(R.string.settings_application_theme_default);
        }

        // Same parse as the refresh hours: for example, "1" becomes 1, and non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(theme);
    }

    /**
     * Returns a number-format pattern rather than a count. The stored code "0", "1" or "2" selects
     * how many optional decimal digits the averages show.
     */
    public static String getAveragesDecimals(Context context) {
        //Select the number of decimals to show on the average statistics
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String decimalsPreferences = sharedPreferences.getString(context.getString(R.string.settings_averages_decimals_key),
                context.getString(R.string.settings_averages_decimals_default));

        Log.d("CountKeeper", CLASS_NAME + "getAveragesDecimals " + decimalsPreferences);

        // Starts as "0" so that a null or unrecognised code (for example "3") falls through every
        // branch and yields no decimals.
        String averagesDecimalsFormat = "0";
        // Calling equals on the literal keeps a null preference from throwing.
        if ("0".equals(decimalsPreferences)) {
            //"0" = no decimal places :0
            averagesDecimalsFormat = "0";
        } else if ("1".equals(decimalsPreferences)) {
            //"1" = 1 decimal place :0.0  / :0.#
            averagesDecimalsFormat = "0.#";
        } else if ("2".equals(decimalsPreferences)) {
            //"2" = 2 decimal places :0.00 / :0.##
            averagesDecimalsFormat = "0.##";
        }

        // Trace: stored "2" gives "0.##", stored "1" gives "0.#", stored "5" gives "0".
        return averagesDecimalsFormat;
    }

    public static int getCountersOrderBy(Context context) {
        //Returns in which order to show the Counters
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the order-by choice as an int code; which sort each code means is decided by the
        // callers.
        String orderByGetString = sharedPreferences.getString(context.getString(R.string.settings_order_by_key),
                context.getString(R.string.settings_order_by_default));

        Log.d("CountKeeper", CLASS_NAME + "getCountersOrderBy " + orderByGetString);

        if (orderByGetString == null) {
            orderByGetString = context.getString(R.string.settings_order_by_default);
        }

        // A code that is not numeric text makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(orderByGetString);
    }

    public static int getChartStartWith(Context context) {
        //Select with date should the chart start with Last X months
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the chart's starting range as an int read from text, with the same null fallback
        // and parse as the other int getters.
        String startWith = sharedPreferences.getString(context.getString(R.string.chart_settings_start_with_key),
                context.getString(R.string.chart_settings_start_with_default));

        Log.d("CountKeeper", CLASS_NAME + "getChartStartWith " + startWith);

        if (startWith == null) {
            startWith = context.getString(R.string.chart_settings_start_with_default);
        }

        return Integer.parseInt(startWith);
    }

    public static boolean getEnableErrorLogging(Context context) {
        //Reveal's whether error logging is enabled or not
        //Use to manually log error for bug report
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same boolean-from-string-resource default as the chart flags.
        boolean enableErrorLogging = sharedPreferences.getBoolean(context.getString(R.string.pref_enable_error_logging_key),
                Boolean.parseBoolean(context.getString(R.string.pref_enable_error_logging_default)));
        Log.d("CountKeeper", "PreferencesInterface.getEnableErrorLogging: " + enableErrorLogging);

        return enableErrorLogging;
    }

}
