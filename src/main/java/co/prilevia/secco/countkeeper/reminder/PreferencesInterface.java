/*
 * Reads the reminder settings from the default shared preferences, taking both keys and defaults
 * from string resources.
 */
package co.prilevia.secco.countkeeper.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.prilevia.secco.countkeeper.R;

public class PreferencesInterface {
    public static boolean isReminder(Context context) {
        // The default is a string resource parsed with parseBoolean, so any text other than true,
        // in any case, means the reminder is off.
        boolean isReminder = Boolean.parseBoolean(context.getString(R.string.pref_notification_reminder_needed_default));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        isReminder = preferences.getBoolean(context.getString(R.string.pref_notification_reminder_needed_key), isReminder);
        return isReminder;
    }

    public static String getReminderTime(Context context) {
        // Returns the stored text unparsed; AlarmUtils splits it into hour and minute.
        String reminderTime = context.getString(R.string.pref_notification_reminder_time_default);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        reminderTime = preferences.getString(context.getString(R.string.pref_notification_reminder_time_key), reminderTime);
        return reminderTime;
    }

}
