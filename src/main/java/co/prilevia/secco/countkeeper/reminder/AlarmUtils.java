/*
 * Schedules a daily reminder alarm through AlarmManager and clears its status bar notification.
 * All scheduling goes through resetAlarm, which cancels any existing alarm and, if the reminder
 * preference is on, sets a new one for the next occurrence of the stored reminder time. setAlarm,
 * cancelAlarm and isAlarm all build their PendingIntent from getAlarmIntent with request code 0,
 * so they address one and the same alarm. When it fires, alarmReceived re-arms it for the
 * following day before posting the notification.
 */
package co.prilevia.secco.countkeeper.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import co.prilevia.secco.commons.TimePreferenceUtils;
import co.prilevia.secco.countkeeper.utils.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Functions in particular:<br/>
 * 1) reset alarm when android is started, app installed/reinstalled, activity visible by first time<br/>
 * 2) dismissing status bar notification if created. It is visible until next alarm or until the main activity will be visible
 */
public class AlarmUtils {
    private static final String CLASS_NAME = "AlarmUtils ";

    public static void resetAlarm(Context context) {
        Log.i("CountKeeper", CLASS_NAME + "resetAlarm");

        // Cancelling first means that turning the reminder off leaves no alarm behind.
        if (isAlarm(context)) {
            cancelAlarm(context);
        }

        if (PreferencesInterface.isReminder(context)) {
            setAlarm(context, getNextNotificationMillis(context));
        } else {
            Log.d("CountKeeper", CLASS_NAME + "resetAlarm reminder not needed");
        }
    }


    private static void setAlarm(Context context, long millis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi;
        // From Android 12 a mutability flag is required; FLAG_UPDATE_CURRENT keeps a single
        // PendingIntent for this intent and request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(context, 0, getAlarmIntent(context), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(context, 0, getAlarmIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Log.d("CountKeeper", CLASS_NAME + "setAlarm millis " + millis);
        if (am == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 exact alarms need the SCHEDULE_EXACT_ALARM permission, otherwise fall back to an inexact alarm
            if (am. canScheduleExactAlarms()) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi);
                Log.i("CountKeeper", CLASS_NAME + "setAlarm S setExactAndAllowWhileIdle");
            } else {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi);
                Log.i("CountKeeper", CLASS_NAME + "setAlarm S setAndAllowWhileIdle");
            }
        } else {
            // Below Android 12 there is no exact-alarm permission check, so an exact wake-up alarm
            // is always requested.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi);
            Log.i("CountKeeper", CLASS_NAME + "setAlarm M  >= 23");
        }
    }

    private static Intent getAlarmIntent(Context context) {
        // PendingIntent matching compares the action and the explicit AlarmReceiver component, so
        // every caller builds the intent here to hit the same alarm.
        Intent intent = new Intent("co.prilevia.secco.countkeeper.ALARM_START");
        intent.setClass(context, AlarmReceiver.class);
        return intent;
    }

    private static void cancelAlarm(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "cancelAlarm");
        // The same intent and request code, with FLAG_IMMUTABLE on Android 12+, resolve to the
        // PendingIntent that setAlarm registered, so cancel removes that alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, getAlarmIntent(context), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (am == null) {
            return;
        }
        am.cancel(pi);
    }

    /**
     * True when a matching PendingIntent exists, because FLAG_NO_CREATE returns null instead of
     * creating one. The mutability flag is part of the match, so it must be the one setAlarm uses.
     */
    public static boolean isAlarm(Context context) {
        Intent alarmIntent = getAlarmIntent(context);
        int flags = PendingIntent.FLAG_NO_CREATE | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, flags);
        boolean alarmIsSet = (pi != null);
        Log.i("CountKeeper", CLASS_NAME + "isAlarm: " + alarmIsSet);
        return alarmIsSet;
    }

    /**
     * The alarm is one-shot, so it is re-armed first; because the fire time has now passed,
     * getNextNotificationMillis returns tomorrow's time.
     */
    static void alarmReceived(Context context) {
        Log.i("CountKeeper", CLASS_NAME + "alarmReceived()");

        // Re-set alarm for next re-run
        resetAlarm(context);

        // Notification to show in the status bar
        NotificationUtils.buildNotification(context);
    }

    /**
     * Formats epoch millis as yyyy-MM-dd HH:mm in the default time zone and locale, for logs and
     * the display string.
     */
    private static String formatDate(long date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(date);
        Date time = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return df.format(time);
    }

    /**
     * Returns today's reminder time with seconds and millis zeroed, or the same time tomorrow if
     * it has passed. Example: if the stored time parses to hour 8 and minute 30 and it is now
     * 09:00, today's 08:30:00 is not after now, so a day is added; at 08:00 today's 08:30 is
     * returned.
     */
    private static long getNextNotificationMillis(Context context) {
        String time = PreferencesInterface.getReminderTime(context);
        int hour = TimePreferenceUtils.getHour(time);
        int minute = TimePreferenceUtils.getMinute(time);
        Calendar calendar = GregorianCalendar.getInstance();

        long currentTime = calendar.getTimeInMillis();
        Log.d("CountKeeper", CLASS_NAME + "getNextNotificationMillis currentMillis " + formatDate(currentTime));

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long reminderTime = calendar.getTimeInMillis();
        Log.d("CountKeeper", CLASS_NAME + "getNextNotificationMillis newMillis " + formatDate(reminderTime));

        // With >=, a reminder time equal to now goes to tomorrow, so an alarm handled at its own
        // fire time never reschedules for the same moment; adding DAY_OF_MONTH rolls over month
        // and year ends.
        if (currentTime >= reminderTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            reminderTime = calendar.getTimeInMillis();
        }

        Log.d("CountKeeper", CLASS_NAME + "getNextNotificationMillis newMillis " + formatDate(reminderTime));

        return reminderTime;
    }

    /**
     * Recomputes the time resetAlarm would schedule; it does not read the registered alarm.
     */
    public static String getNextReminderDisplay(Context context) {
        return formatDate(getNextNotificationMillis(context));
    }

    private static void cancelNotification(Context context) {
        Log.i("CountKeeper", CLASS_NAME + "cancelNotification");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        notificationManager.cancel(Constants.NOTIFICATION_ID);
    }

    /**
     * Re-arms only when no matching PendingIntent exists, so opening the activity does not move an
     * existing alarm; the notification is always cleared.
     */
    public static void mainActivityOnCreate(Context context) {
        Log.i("CountKeeper", CLASS_NAME + "mainActivityOnCreate");
        if (!isAlarm(context)) {
            resetAlarm(context);
        }
        cancelNotification(context);
    }

    /**
     * Like mainActivityOnCreate, but leaves any shown notification in place.
     */
    public static void widgetRefreshOnCreate(Context context) {
        Log.i("CountKeeper", CLASS_NAME + "widgetRefreshOnCreate");
        if (!isAlarm(context)) {
            resetAlarm(context);
        }
    }
}
