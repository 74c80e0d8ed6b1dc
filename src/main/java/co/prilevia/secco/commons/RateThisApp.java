package co.prilevia.secco.commons;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import co.prilevia.secco.countkeeper.Constants;
import co.prilevia.secco.countkeeper.R;

/**
 * Asks the user to rate the app once enough days have passed since the first launch, or enough
 * launches were counted, unless the user said no or already rated.
 */
public class RateThisApp {

    private static final String CLASS_NAME = "RateThisApp ";

    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    private static Config config;

    public static void init(Config newConfig) {
        config = newConfig;
    }

    /**
     * Counts this launch and keeps the date of the first one.
     */
    public static void onCreate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (pref.getLong(KEY_FIRST_LAUNCH_DATE, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis());
        }
        int launchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
        editor.apply();
        Log.d("CountKeeper", CLASS_NAME + "onCreate launchTimes " + launchTimes);
    }

    public static void showRateDialogIfNeeded(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean(KEY_OPT_OUT, false)) {
            return;
        }
        long daysSinceFirstLaunch = (System.currentTimeMillis() - pref.getLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis())) / DateUtils.DAY_IN_MILLIS;
        int launchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        Log.d("CountKeeper", CLASS_NAME + "showRateDialogIfNeeded days " + daysSinceFirstLaunch + " launchTimes " + launchTimes);
        if (daysSinceFirstLaunch >= config.days || launchTimes >= config.launches) {
            showRateDialog(context);
        }
    }

    private static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_LINK + context.getPackageName()));
                        context.startActivity(intent);
                        setOptOut(context);
                    }
                })
                .setNeutralButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Counting starts again, so the question comes back after the same days
                        // or launches.
                        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                                .putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0)
                                .apply();
                    }
                })
                .setNegativeButton(R.string.rate_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setOptOut(context);
                    }
                })
                .show();
    }

    private static void setOptOut(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_OPT_OUT, true)
                .apply();
    }

    public static class Config {
        private final int days;
        private final int launches;

        /**
         * @param days days after the first launch before asking
         * @param launches launches before asking
         */
        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }
}
