package co.prilevia.secco.countkeeper.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import co.prilevia.secco.countkeeper.utils.PreferencesInterface;

/**
 * WidgetScheduledRefreshUtils - Utils that set periodic alarms to refresh Widgets
 *
 */
public class WidgetScheduledRefreshUtils {

    // region Fields

    private static final String CLASS_NAME = "WidgetScheduledRefreshUtils ";

    /**
     * Each widget type gets its own request code, so its PendingIntent, and the alarm behind it,
     * can be found and cancelled separately.
     */
    private static final int REQUEST_CODE_SIMPLE = 111;
    private static final int REQUEST_CODE_DOUBLE = 222;

    // endregion

    /**
     * Cancels and resets Alarm used to periodical Widget refresh
     * @param context Application context
     * @param requestCode Widget requestCode to distinct Widget Types
     */
    private
    static void resetAlarm(final Context context, final int requestCode) {

        Log.i("CountKeeper",
                CLASS_NAME
                        + "resetAlarm requestCode "
                        + requestCode);

        if(isAlarm(context,requestCode))
            cancelAlarm(context,requestCode);

        setAlarm(context,requestCode);

    }

    /**
     * Sets Alarm used to periodical Widget refresh
     * @param context Application context
     * @param requestCode Widget requestCode to distinct Widget Types
     */
    private static void setAlarm(final Context context, final int requestCode) {

        Log.d("CountKeeper",
                CLASS_NAME
                        + "setAlarm requestCode "
                        + requestCode);

        // An existing alarm for this code is cancelled first, so calling this repeatedly leaves
        // one repeating alarm rather than stacking them.
        if(isAlarm(context,requestCode))
            cancelAlarm(context,requestCode);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        /*
            With Android S and above you have to define which PendingIntent Mutability u will have
            FLAG_MUTABLE is used here
        */
        PendingIntent updatePending;
        // From Android S, getBroadcast requires either FLAG_MUTABLE or FLAG_IMMUTABLE. FLAG_MUTABLE
        // exists from Android S, so it is only added here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            updatePending = PendingIntent
                    .getBroadcast(context, requestCode, getIntentWidget(context,requestCode),
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            updatePending = PendingIntent
                    .getBroadcast(context, requestCode, getIntentWidget(context,requestCode),
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //ALARM REALLY DO NEED BE UPDATED IN MILLISECONDS...
        final int interval = PreferencesInterface.getPreferenceWidgetRefreshHours(context);
        // INTERVAL_HOUR is a long, so the multiplication stays in long. For example, 6 hours gives
        // 21,600,000 ms. An int product would overflow above 596 hours.
        final long intervalMillis = interval * AlarmManager.INTERVAL_HOUR;

        Log.d("CountKeeper",
                CLASS_NAME
                        + "setAlarm interval "
                        + interval
                        + " intervalMillis "
                        + intervalMillis);

        // Without an AlarmManager nothing is scheduled, and the method returns silently.
        if(alarmManager == null) return;

        /*
         * Set repetitive Alarm that inform Widget at given intervals
         */
        alarmManager
                .setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        intervalMillis,
                        updatePending);

        // The first trigger is due now, so each call also refreshes soon. RTC_WAKEUP may wake the
        // device, and inexact timing lets the system batch it with other alarms.
        Log.i("CountKeeper",
                CLASS_NAME
                        + "setAlarm done");

    }

    /**
     * Gets Intent appropriate for given Widget requestCode
     * @param context Application context
     * @param requestCode Widget requestCode to distinct Widget Types
     * @return App Intent for {@link SimpleWidget} or {@link DoubleWidget}
     */
    private static Intent getIntentWidget(final Context context, final int requestCode){
        // Any code other than REQUEST_CODE_SIMPLE maps to DoubleWidget.
        if(REQUEST_CODE_SIMPLE==requestCode) {
            return new Intent(context, SimpleWidget.class);
        }else {
            return new Intent(context, DoubleWidget.class);
        }
    }

    /**
     * Cancels periodical Alarms related for {@link SimpleWidget} and {@link DoubleWidget}
     * @param context Application context
     * @param requestCode Widget requestCode to distinct Widget Types
     */
    private
    static void cancelAlarm(final Context context, final int requestCode){

        Log.d("CountKeeper",
                CLASS_NAME
                        + "cancelAlarm requestCode "
                        + requestCode);

        // The request code, intent and mutability flag must match those used in setAlarm, or
        // cancel finds no matching alarm.
        PendingIntent pending = PendingIntent
                .getBroadcast(context, requestCode, getIntentWidget(context,requestCode),
                        PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(alarmManager == null) return;

        alarmManager.cancel(pending);
    }

    /**
     * Check if periodical Alarms for {@link SimpleWidget} and {@link DoubleWidget} exist
     * Simplest way that I can confirm that is using {@link PendingIntent#FLAG_NO_CREATE} and check
     * for {@code null}
     * @param context Application context
     * @param requestCode Widget requestCode to distinct Widget Types
     * @return whether Alarm exists or not
     */
    private static boolean isAlarm(final Context context, final int requestCode){
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this check never
        // creates one itself.
        boolean alarmUp = (PendingIntent
                .getBroadcast(context, requestCode, getIntentWidget(context,requestCode),
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE)
                != null);

        Log.i("CountKeeper",
                CLASS_NAME
                        + "isAlarm requestCode "
                        + requestCode
                        + " "
                        + alarmUp);

        return alarmUp;
    }

    /**
     * Sets Alarms for both Simple and Double Widget
     * @param context Application context
     */
    public static void  mainActivityOnCreate(final Context context){

        Log.i("CountKeeper",
                CLASS_NAME
                        + "mainActivityOnCreate");

        // This runs on every main activity creation. Since setAlarm cancels first, the schedule
        // restarts from now each time instead of adding alarms.
        setAlarm(context,REQUEST_CODE_SIMPLE);
        setAlarm(context,REQUEST_CODE_DOUBLE);
    }

    /**
     * Resets Alarms for both Simple and Double Widget
     * @param context Application context
     */
    public static void
    settingsActivityOnChange(final Context context){

        Log.i("CountKeeper",
                CLASS_NAME
                        + "settingsActivityOnChange");

        // This is called after the settings change, so the new refresh interval takes effect.
        resetAlarm(context,REQUEST_CODE_SIMPLE);
        resetAlarm(context,REQUEST_CODE_DOUBLE);
    }
}
