/*
 * Checks the daily reminder from outside the app. Preferences are set directly or through the
 * settings screen, and AlarmManager and NotificationManager are then inspected through Robolectric
 * shadows. setTimeHoursFromNow stores a reminder time and returns the instant the next alarm
 * should fire. reminderAlarms keeps only alarms whose PendingIntent targets AlarmReceiver. deliver
 * hands a system broadcast straight to the receivers the manifest declares for it, then idles the
 * main looper.
 */
package co.prilevia.secco.countkeeper.reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import co.prilevia.secco.countkeeper.CounterListActivity;
import co.prilevia.secco.countkeeper.PreferenceFragment;
import co.prilevia.secco.countkeeper.PreferencesActivity;
import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.TestSupport;

/** The daily reminder alarm, its notification, the boot receiver and the notifications-off line. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        context = TestSupport.context();
    }

    /** The reminder time hours away from now, and the instant its next alarm is due. */
    private long setTimeHoursFromNow(int hours) {
        // Seconds and milliseconds are zeroed because the preference only holds HH:mm, so the
        // returned instant must fall on a whole minute.
        Calendar at = Calendar.getInstance();
        // This can cross midnight. At 23:10 with hours 2 the stored time is 01:10, and the
        // returned instant is 01:10 on the next day.
        at.add(Calendar.HOUR_OF_DAY, hours);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                context.getString(R.string.pref_notification_reminder_time_key),
                new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(at.getTime())).commit();
        // A time already past today is due tomorrow. At 15:00 with hours -2, "13:00" is stored and
        // the instant returned is 13:00 tomorrow.
        if (hours < 0) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis();
    }

    private void setReminder(boolean on) {
        // commit() writes synchronously, so the value is stored before the next step reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                context.getString(R.string.pref_notification_reminder_needed_key), on).commit();
    }

    /** Reminder alarms scheduled (widget refresh alarms left out). */
    private List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Widget refresh alarms target the widget providers, so an alarm counts only if its
            // intent names AlarmReceiver.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // An implicit intent has no component, and the null check skips it.
            if (intent.getComponent() != null && AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** Delivers a system broadcast to the receivers the manifest registers for it. */
    private void deliver(Intent intent) {
        // onReceive is called directly on the test thread, then the idle below runs anything the
        // receivers posted.
        for (BroadcastReceiver receiver : shadowOf((Application) context).getReceiversForIntent(intent)) {
            receiver.onReceive(context, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens settings, flips the reminder switch and leaves the screen. */
    private void toggleReminderInSettings() {
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Each click flips the stored switch. The first call turns the reminder on and the second
        // turns it off, as the first test relies on.
        fragment.findPreference(context.getString(R.string.pref_notification_reminder_needed_key)).performClick();
        // Back press, then pause, stop and destroy. The alarm is checked only after the screen has
        // been left completely.
        settings.get().getOnBackPressedDispatcher().onBackPressed();
        settings.pause().stop().destroy();
    }

    @Test
    public void leavingSettingsSchedulesOneAlarmTodayAndTurningItOffCancelsIt() {
        long due = setTimeHoursFromNow(2);
        toggleReminderInSettings();
        assertEquals(1, reminderAlarms().size());
        // The trigger must be exactly the whole minute that setTimeHoursFromNow computed.
        assertEquals(due, reminderAlarms().get(0).getTriggerAtMs());
        toggleReminderInSettings();
        assertEquals(0, reminderAlarms().size());
    }

    @Test
    public void alarmPostsTheNotificationOpeningTheListAndSetsTomorrow() {
        setReminder(true);
        long due = setTimeHoursFromNow(-2);
        // An explicit broadcast to AlarmReceiver with the alarm's action, as the scheduled alarm
        // would deliver it.
        context.sendBroadcast(new Intent("co.prilevia.secco.countkeeper.ALARM_START").setClass(context, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(CounterListActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, reminderAlarms().size());
        // The time is two hours past, so the new alarm must be tomorrow's, which is the instant
        // due already holds.
        assertEquals(due, reminderAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void bootAndOwnPackageReplacementReschedule() {
        setReminder(true);
        // Replacing another package must not schedule anything. Only the app's own package does.
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:some.other.app")));
        assertEquals(0, reminderAlarms().size());
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + context.getPackageName())));
        assertEquals(1, reminderAlarms().size());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(reminderAlarms().get(0).operation);
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, reminderAlarms().size());
    }

    @Test
    public void listShowsNotificationsOffLineOnlyWithReminderOnAndNotificationsOff() {
        // Turns notifications off for the app at the system level.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        setReminder(true);
        ActivityController<CounterListActivity> list = Robolectric.buildActivity(CounterListActivity.class).setup();
        View line = list.get().findViewById(R.id.notificationsAreOffInfo);
        assertEquals(View.VISIBLE, line.getVisibility());
        setReminder(false);
        // Pause then resume makes the list check the line's visibility again with the new
        // settings.
        list.pause().resume();
        assertEquals(View.GONE, line.getVisibility());
        setReminder(true);
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        list.pause().resume();
        assertEquals(View.GONE, line.getVisibility());
    }
}
