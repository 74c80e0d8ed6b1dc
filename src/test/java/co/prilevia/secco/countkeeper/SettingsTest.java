/*
 * Walks the path between CounterListActivity and PreferencesActivity: the list's menu opens
 * settings, the list is paused and stopped while settings shows, and leaving settings hands the
 * result back and restarts the list. The three controller fields carry that state between helpers,
 * so leaveSettings must follow openSettings, and a test may build the list first to seed data or
 * install pro. Preferences change only through their own clicks and dialogs, after which the tests
 * check summaries, row order, visibility, theme and the formatting of averages on the returned
 * list.
 */
package co.prilevia.secco.countkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.prilevia.secco.commons.TimePreferenceDialogFragmentCompat;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;

/** The settings screen, opened from the list's menu, and what its changes do to the list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built by openSettings unless the test built it first; kept across repeated settings visits.
     */
    private ActivityController<CounterListActivity> list;
    private ActivityController<PreferencesActivity> settings;
    /**
     * The intent the list started settings with, needed again as the request when the result is
     * handed back.
     */
    private Intent settingsIntent;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragment openSettings() {
        // An existing list is reused so that data or pro state set up beforehand is kept.
        if (list == null) {
            list = Robolectric.buildActivity(CounterListActivity.class).setup();
        }
        shadowOf(list.get()).clickMenuItem(R.id.menu_settings);
        settingsIntent = shadowOf(list.get()).getNextStartedActivity();
        // The list is paused and stopped, as when settings covers it, so the later restart mirrors
        // a real return.
        list.pause().stop();
        settings = Robolectric.buildActivity(PreferencesActivity.class, settingsIntent).setup();
        return fragment();
    }

    private PreferenceFragment fragment() {
        // The preference fragment is hosted in the activity's content container.
        return (PreferenceFragment) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(int key) {
        return fragment().findPreference(TestSupport.context().getString(key));
    }

    /** Picks a value in a list preference's dialog as the user does. */
    private void pick(int key, String value) {
        ListPreference preference = (ListPreference) pref(key);
        preference.performClick();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Maps the stored value to its row in the dialog list.
        int index = preference.findIndexOfValue(value);
        // The index serves as both the position and the id of the clicked item.
        items.performItemClick(null, index, index);
        idle();
    }

    /** Back from settings, and the list gets the result as it restarts. */
    private void leaveSettings() {
        settings.get().getOnBackPressedDispatcher().onBackPressed();
        settings.pause().stop().destroy();
        // The result code is read from the finished settings activity and delivered with no data.
        shadowOf(list.get()).receiveResult(settingsIntent, shadowOf(settings.get()).getResultCode(), null);
        // Restart then resume, as when the list comes back into view.
        list.restart().resume();
        idle();
    }

    private View row(int position) {
        ListView lv = list.get().findViewById(R.id.counter_list);
        // A null convertView yields a freshly bound row, so values reflect the latest settings.
        return lv.getAdapter().getView(position, null, lv);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView lv = list.get().findViewById(R.id.counter_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.element_counter_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void withoutProTheScreenShowsEveryFreeEntryWithListSummaries() {
        openSettings();
        for (int key : new int[]{R.string.settings_show_inactive_counters_key, R.string.settings_order_by_key,
                R.string.settings_show_totals_for_counters_key, R.string.pref_enable_error_logging_key,
                R.string.settings_widget_refresh_time_key, R.string.pref_notification_reminder_needed_key,
                R.string.pref_notification_reminder_time_key, R.string.chart_settings_start_with_key,
                R.string.chart_settings_has_value_labels_key, R.string.chart_settings_has_axis_key,
                R.string.chart_settings_has_axis_labels_key}) {
            // Each of these free entries must exist without pro.
            assertNotNull(pref(key));
        }
        for (int key : new int[]{R.string.settings_application_theme_key, R.string.settings_show_percentages_for_counters_key,
                R.string.settings_show_averages_for_counters_key, R.string.settings_averages_decimals_key,
                R.string.settings_show_reset_button_for_counters_key}) {
            // These pro-only entries must be absent without pro.
            assertNull(pref(key));
        }
        // Default summaries show the chosen entry's label rather than its stored value.
        assertEquals("Oldest first", pref(R.string.settings_order_by_key).getSummary().toString());
        assertEquals("Every 6 hours", pref(R.string.settings_widget_refresh_time_key).getSummary().toString());
        assertEquals("Last week", pref(R.string.chart_settings_start_with_key).getSummary().toString());
        // Picking "4" updates the summary at once.
        pick(R.string.chart_settings_start_with_key, "4");
        assertEquals("Occurrence list", pref(R.string.chart_settings_start_with_key).getSummary().toString());
    }

    @Test
    public void orderAndTotalsChangedInSettingsApplyToTheListOnReturn() {
        list = Robolectric.buildActivity(CounterListActivity.class).setup();
        // Apple is added after the list is built and shows once the list returns from settings.
        DataAccessLogic.saveCounter(list.get(), new CounterBO(CounterBO.NEW_COUNTER, "Apple"));
        // Each entry is an order value followed by the expected names: 4 Z to A, 3 A to Z, 2
        // newest first, 1 creation order.
        String[][] orders = {{"4", "Watering", "Coffee", "Apple"}, {"3", "Apple", "Coffee", "Watering"},
                {"2", "Apple", "Watering", "Coffee"}, {"1", "Coffee", "Watering", "Apple"}};
        for (String[] order : orders) {
            openSettings();
            pick(R.string.settings_order_by_key, order[0]);
            leaveSettings();
            assertEquals(String.join(",", Arrays.copyOfRange(order, 1, 4)), String.join(",", names()));
        }
        // Totals are shown by default; clicking the preference once turns them off.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.element_counter_totals).getVisibility());
        openSettings();
        pref(R.string.settings_show_totals_for_counters_key).performClick();
        leaveSettings();
        assertEquals(View.GONE, row(0).findViewById(R.id.element_counter_totals).getVisibility());
    }

    @Test
    public void withProThemeRecreatesTheListDarkAndDecimalsFormatTheAverages() {
        TestSupport.installPro();
        list = Robolectric.buildActivity(CounterListActivity.class).setup();
        // One occurrence today on the first row, Coffee in the default order, gives the averages
        // something to show.
        row(0).findViewById(R.id.element_counter_button_increment).performClick();
        openSettings();
        // Clicking the preference turns averages on.
        pref(R.string.settings_show_averages_for_counters_key).performClick();
        pick(R.string.settings_averages_decimals_key, "2");
        pick(R.string.settings_application_theme_key, "2");
        leaveSettings();
        TypedValue color = new TypedValue();
        // After return the theme's chart text colour resolves to the dark variant, proving the
        // list was recreated with theme 2.
        list.get().getTheme().resolveAttribute(R.attr.chartTextColor, color, true);
        assertEquals(list.get().getColor(R.color.chartTextDark), color.data);
        // One occurrence over the 7-day week is 1 / 7 = 0.142857, shown with 2 decimals as 0.14
        // and with 0 decimals as 0.
        assertEquals("0.14", ((TextView) row(0).findViewById(R.id.element_counter_1w_avg)).getText().toString());
        openSettings();
        pick(R.string.settings_averages_decimals_key, "0");
        leaveSettings();
        assertEquals("0", ((TextView) row(0).findViewById(R.id.element_counter_1w_avg)).getText().toString());
    }

    @Test
    public void reminderTimeDialogStoresHHmmAndShowsItInTheSummary() {
        // The system clock is set to 12-hour format so summaries use AM and PM.
        Settings.System.putString(TestSupport.context().getContentResolver(), Settings.System.TIME_12_24, "12");
        openSettings();
        Preference time = pref(R.string.pref_notification_reminder_time_key);
        // The default time shows as 08:00 PM in 12-hour form.
        assertEquals("08:00 PM", time.getSummary().toString());
        time.performClick();
        idle();
        // The dialog fragment is found under the preference library's dialog tag.
        assertTrue(settings.get().getSupportFragmentManager().findFragmentByTag(
                "android.support.v7.preference.PreferenceFragment.DIALOG") instanceof TimePreferenceDialogFragmentCompat);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The TimePicker sits in the dialog under the id R.id.edit.
        TimePicker picker = dialog.findViewById(R.id.edit);
        picker.setHour(0);
        picker.setMinute(5);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handling finish before the stored value is read.
        idle();
        // The value is stored as 24-hour HH:mm, 00:05, while the summary shows the 12-hour 12:05
        // AM.
        assertEquals("00:05", PreferenceManager.getDefaultSharedPreferences(TestSupport.context())
                .getString(TestSupport.context().getString(R.string.pref_notification_reminder_time_key), null));
        assertEquals("12:05 AM", time.getSummary().toString());
    }
}
