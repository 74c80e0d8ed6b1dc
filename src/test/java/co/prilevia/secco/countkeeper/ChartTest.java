/*
 * Robolectric checks for the chart screen of one counter: the day and month aggregation shown on
 * the pager's chart pages, the effect of the chart settings, and editing and deleting entries on
 * the occurrence list page. Occurrences are saved straight through DataAccessLogic at times
 * counted back from its own current time, then the screen is opened from the chart button in the
 * counter list. A pager page is located by forcing a measure and layout and then reading the
 * fragment ViewPager2 tags "f" plus its position. Chart settings are committed to the default
 * shared preferences before the screen is opened, because the screen reads them when it is
 * created.
 */
package co.prilevia.secco.countkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import co.prilevia.secco.countkeeper.datamodel.AggregatedBO;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

/** The charts screen of one counter and its occurrence list. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    /**
     * The first counter after reset, which is the one titled "Coffee"; every occurrence added
     * below belongs to it.
     */
    private CounterBO coffee;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // Two DataAccessLogic statics are set by field name after the reset and before any counter
        // is read.
        TestSupport.setStatic(DataAccessLogic.class, "maxOccurrences", 1);
        TestSupport.setStatic(DataAccessLogic.class, "maxOccurrencesMinus", -1);
        coffee = DataAccessLogic.getAllCounters(TestSupport.context()).get(0);
    }

    /** Local time daysAgo days before the app's "now", at hour:minute. */
    private static Calendar day(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Starting from DataAccessLogic's current time, not the system clock, keeps expected days
        // aligned with the days the app buckets; a negative daysAgo gives a future day.
        c.setTimeInMillis(DataAccessLogic.getCurrentMillis());
        // DAY_OF_YEAR arithmetic rolls correctly across month and year boundaries.
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds are zeroed and milliseconds are kept from the current time, so two calls with
        // the same arguments can differ by under a second.
        c.set(Calendar.SECOND, 0);
        return c;
    }

    private void add(int daysAgo, int hour, int minute, int value) {
        // Occurrences are stored with their time as a double, so the local time is converted
        // through DataAccessLogic before saving.
        double when = DataAccessLogic.getDateTimeDoubleFromMillis(day(daysAgo, hour, minute).getTimeInMillis());
        DataAccessLogic.saveOccurrence(TestSupport.context(), new OccurrenceBO(-1, coffee.getId(), when, value), "Coffee");
    }

    private static void pref(String key, Object value) {
        SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit();
        // Only Boolean and String values are supported; any other type fails the String cast.
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, (String) value);
        }
        // commit writes synchronously, so a screen created right afterwards already sees the
        // value.
        e.commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row 0 of the counter list: taps its chart button and starts the intent the list sends. */
    private static ChartActivity openChartsFromList() {
        // The row view is built through the adapter with no recycled view, so its chart button is
        // live even though the list is never laid out.
        CounterListActivity list = Robolectric.buildActivity(CounterListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.counter_list);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.element_counter_button_charts).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The list must target ChartActivity, and that same intent, carrying the counter's extras,
        // is used to build the chart screen.
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static View page(ChartActivity activity, int position) {
        ViewPager2 pager = activity.findViewById(R.id.chart_pager);
        // Jumping without smooth scrolling, then forcing an exact 1080 by 1800 measure and layout,
        // makes ViewPager2 create the fragment for that position even though nothing is drawn.
        pager.setCurrentItem(position, false);
        idle();
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1800);
        idle();
        // ViewPager2's fragment adapter tags each fragment "f" followed by its item id, which here
        // equals the position.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static List<Integer> values(ColumnChartData data) {
        List<Integer> result = new ArrayList<>();
        for (Column column : data.getColumns()) {
            // Each column holds a single value; its first entry is the day's or month's net total,
            // truncated to an int.
            result.add((int) column.getValues().get(0).getValue());
        }
        return result;
    }

    private static List<String> labels(List<AxisValue> axisValues) {
        List<String> result = new ArrayList<>();
        for (AxisValue value : axisValues) {
            result.add(new String(value.getLabelAsChars()));
        }
        return result;
    }

    /**
     * The charts and their aggregation rules: one column per day (plus and minus values summed), gap days
     * filled with 0, at least 30 days, months grouped, y axis from the lowest minus to the highest
     * plus month, axes per the chart settings, and a tap toasts the date with the column's count.
     */
    @Test
    public void chartPagesShowDaySumsAndTapToastsDateAndCount() {
        pref("chart_settings_has_axis_labels", true);
        // An occurrence of 3 given no explicit time, so it falls on today's column.
        DataAccessLogic.saveOccurrence(TestSupport.context(), new OccurrenceBO(coffee.getId(), 3), "Coffee");
        add(2, 9, 0, 3);
        // Two days ago holds 3 and -2 on the same day, which must net to 1 in one column.
        add(2, 15, 0, -2);
        add(3, 12, 0, 4);
        add(40, 12, 0, 20);

        ChartActivity activity = openChartsFromList();
        assertEquals("Coffee", activity.getTitle().toString());
        // Without a start-page setting the screen opens on the last-week page.
        assertEquals(DataAccessLogic.CHART_LAST_WEEK, ((ViewPager2) activity.findViewById(R.id.chart_pager)).getCurrentItem());

        SimpleDateFormat shortFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
        List<String> weekLabels = new ArrayList<>();
        // Expected labels run from six days ago up to today; noon keeps each date away from
        // midnight edges.
        for (int i = 6; i >= 0; i--) {
            weekLabels.add(shortFormat.format(day(i, 12, 0).getTime()));
        }

        ColumnChartView week = page(activity, DataAccessLogic.CHART_LAST_WEEK).findViewById(R.id.chart);
        ColumnChartData data = week.getChartData();
        // Oldest first: days 6, 5 and 4 ago are empty, 3 ago is 4, 2 ago nets 1, yesterday is 0
        // and today is 3.
        assertEquals(List.of(0, 0, 0, 4, 1, 0, 3), values(data));
        assertEquals(weekLabels, labels(data.getAxisXBottom().getValues()));
        assertEquals("Date", data.getAxisXBottom().getName());
        assertEquals("Occurrences", data.getAxisYLeft().getName());
        List<String> y = labels(data.getAxisYLeft().getValues());
        // The y axis runs from -2, the only minus value, up to 20, the entry made 40 days ago.
        assertEquals("-2", y.get(0));
        assertEquals("20", y.get(y.size() - 1));
        assertTrue(data.getColumns().get(0).hasLabels());

        // Column 4 is two days ago with a net of 1, so the toast uses the singular; column 6 is
        // today with 3 and the plural.
        week.getOnValueTouchListener().onValueSelected(4, 0, data.getColumns().get(4).getValues().get(0));
        assertEquals(weekLabels.get(4) + ": 1 occurrence", ShadowToast.getTextOfLatestToast());
        week.getOnValueTouchListener().onValueSelected(6, 0, data.getColumns().get(6).getValues().get(0));
        assertEquals(weekLabels.get(6) + ": 3 occurrences", ShadowToast.getTextOfLatestToast());

        List<Integer> month = values(((ColumnChartView) page(activity, DataAccessLogic.CHART_LAST_MONTH)
                .findViewById(R.id.chart)).getChartData());
        assertEquals(30, month.size());
        // The month page always has 30 columns; its last four, three days ago through today, are
        // 4, 1, 0 and 3.
        assertEquals(List.of(4, 1, 0, 3), month.subList(26, 30));

        List<Integer> all = values(((ColumnChartView) page(activity, DataAccessLogic.CHART_ALL_TIME_BY_DAY)
                .findViewById(R.id.chart)).getChartData());
        // All time by day spans 40 days ago through today inclusive, 41 columns, so its last 30
        // (indices 11 to 40) must equal the month page.
        assertEquals(41, all.size());
        assertEquals(20, (int) all.get(0));
        assertEquals(all.subList(11, 41), month);

        // Expected month buckets: every day from 40 days ago to today, keyed by its month.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        // perDay[i] is the total of the day 40 - i days ago: index 0 is 40 days ago (20), 37 is
        // three days ago (4), 38 is two days ago (1), 40 is today (3).
        int[] perDay = new int[41];
        perDay[0] = 20;
        perDay[37] = 4;
        perDay[38] = 1;
        perDay[40] = 3;
        // A LinkedHashMap keeps months in the order first met, oldest first, and merge sums every
        // day into its month.
        Map<String, Integer> expected = new LinkedHashMap<>();
        for (int i = 0; i <= 40; i++) {
            expected.merge(monthFormat.format(day(40 - i, 12, 0).getTime()), perDay[i], Integer::sum);
        }
        ColumnChartView byMonth = page(activity, DataAccessLogic.CHART_ALL_TIME_BY_MONTH).findViewById(R.id.chart);
        assertEquals(new ArrayList<>(expected.keySet()), labels(byMonth.getChartData().getAxisXBottom().getValues()));
        assertEquals(new ArrayList<>(expected.values()), values(byMonth.getChartData()));
        byMonth.getOnValueTouchListener().onValueSelected(0, 0, byMonth.getChartData().getColumns().get(0).getValues().get(0));
        // The oldest month totals exactly 20: the next entry is 37 days later, longer than any
        // month, so it always falls in a later month.
        assertEquals(monthFormat.format(day(40, 12, 0).getTime()) + ": 20 occurrences", ShadowToast.getTextOfLatestToast());

        // Chart settings off: no axes, value labels only for the selected column.
        pref("chart_settings_has_axis", false);
        pref("chart_settings_has_value_labels", false);
        // A new chart screen is opened so the changed settings are read when it is created.
        ColumnChartData plain = ((ColumnChartView) page(openChartsFromList(), 0).findViewById(R.id.chart)).getChartData();
        assertNull(plain.getAxisXBottom());
        assertNull(plain.getAxisYLeft());
        assertFalse(plain.getColumns().get(0).hasLabels());
        assertTrue(plain.getColumns().get(0).hasLabelsOnlyForSelected());
    }

    private static String listDate(Calendar c) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(c.getTime());
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Clearing toasts first means a toast left by an earlier step cannot satisfy the check; the
     * occurrence dialog is a platform AlertDialog.
     */
    private static void save(Dialog dialog, String expectedToast) {
        ShadowToast.reset();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The occurrence list and the start-page setting: "list" opens on the occurrence list (newest first); edit
     * fills DialogOccurrence, refuses a future time, 0 and text with their toast while staying
     * open, saves a new value and time to the list and the totals; delete asks and removes.
     */
    @Test
    public void listPageEditsAndDeletesOccurrences() {
        // Start page "4" is the occurrence list position asserted just below.
        pref("chart_settings_start_with", "4");
        OccurrenceBO latest = new OccurrenceBO(coffee.getId(), 3);
        DataAccessLogic.saveOccurrence(TestSupport.context(), latest, "Coffee");
        // An entry at 23:59 three days ago, placed so it sorts below today's and sits at the very
        // end of its day.
        add(3, 23, 59, 4);
        // The calendar of the occurrence saved with no explicit time serves as "now" for the date
        // and time checks.
        Calendar now = latest.getCalendar();

        ChartActivity activity = openChartsFromList();
        assertEquals(DataAccessLogic.CHART_LIST, ((ViewPager2) activity.findViewById(R.id.chart_pager)).getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("f4") instanceof ChartListFragment);
        ListView list = page(activity, DataAccessLogic.CHART_LIST).findViewById(R.id.occurrence_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Coffee", row(list, 0, R.id.element_occurrence_title));
        assertEquals(listDate(now), row(list, 0, R.id.element_occurrence_date));
        assertEquals("3", row(list, 0, R.id.element_occurrence_value));
        assertEquals(listDate(day(3, 23, 59)), row(list, 1, R.id.element_occurrence_date));
        assertEquals("4", row(list, 1, R.id.element_occurrence_value));

        list.getAdapter().getView(0, null, list).findViewById(R.id.element_occurrence_edit).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = dialog.findViewById(R.id.occurrence_edit_dialog_value);
        DatePicker date = dialog.findViewById(R.id.occurrence_edit_dialog_date_picker);
        TimePicker time = dialog.findViewById(R.id.occurrence_edit_dialog_time_picker);
        assertEquals("3", value.getText().toString());
        assertEquals(now.get(Calendar.DAY_OF_MONTH), date.getDayOfMonth());
        assertEquals(now.get(Calendar.MONTH), date.getMonth());
        assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) time.getCurrentHour());
        assertEquals(now.get(Calendar.MINUTE), (int) time.getCurrentMinute());

        // Only the date is moved to tomorrow while the picker keeps the current time, so the whole
        // timestamp is in the future and the save is refused.
        Calendar tomorrow = day(-1, 0, 0);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        save(dialog, "The date cannot be in the future");
        assertTrue(dialog.isShowing());

        Calendar earlier = day(5, 10, 30);
        date.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
        time.setHour(10);
        time.setMinute(30);
        // Both a zero and a non-number are refused with the same toast, and the dialog stays open
        // for each.
        for (String bad : new String[]{"0", "x1"}) {
            value.setText(bad);
            save(dialog, "Enter a whole number other than 0");
            assertTrue(dialog.isShowing());
        }
        // After the refused inputs, the minus sign button leaves "-1" in the value field.
        dialog.findViewById(R.id.occurrence_minus_sign).performClick();
        assertEquals("-1", value.getText().toString());

        value.setText("9");
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The list is newest first: after the edit moves the 9 to five days ago, the 4 from three
        // days ago becomes row 0.
        assertEquals("4", row(list, 0, R.id.element_occurrence_value));
        assertEquals("9", row(list, 1, R.id.element_occurrence_value));
        assertEquals(listDate(earlier), row(list, 1, R.id.element_occurrence_date));

        CounterListActivity counters = Robolectric.buildActivity(CounterListActivity.class).setup().get();
        ListView lv = counters.findViewById(R.id.counter_list);
        // Today's column is now 0 since the only entry for today was moved, and the all-time total
        // is 4 + 9 = 13.
        assertEquals("0", row(lv, 0, R.id.element_counter_1d));
        assertEquals("13", row(lv, 0, R.id.element_counter_all));

        // The delete confirmation is an androidx AlertDialog, unlike the edit dialog, hence the
        // different cast.
        list.getAdapter().getView(0, null, list).findViewById(R.id.element_occurrence_delete).performClick();
        ShadowToast.reset();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Occurrence deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("9", row(list, 0, R.id.element_occurrence_value));
    }

    /**
     * Day buckets follow the local zone (here UTC-7, where 23:59 local is already the next UTC
     * day); a counter without occurrences still gets a full month of empty days.
     */
    /** A fresh process whose first read is chart data. */
    @Test
    public void chartDataIsTheFirstReadOfAFreshProcess() {
        // Yesterday at 10:00 with a value of 2; resetting statics afterwards mimics a new process
        // that has not read anything yet.
        add(1, 10, 0, 2);
        TestSupport.resetStatics();
        ArrayList<AggregatedBO> days = DataAccessLogic.getData(TestSupport.context(), DataAccessLogic.CHART_ALL_TIME_BY_DAY, coffee.getId());
        // The last bucket is today, so the one before it is yesterday, carrying the 2.
        assertEquals(2, days.get(days.size() - 2).getOccurrences());
    }

    @Test
    public void dayBucketsFollowTheLocalTimeZone() {
        // The default zone is saved and restored in finally, so GMT-07:00 never leaks into other
        // tests.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-07:00"));
        try {
            // In GMT-07:00, 23:59 local is 06:59 UTC the next day, so UTC bucketing would push the
            // 2 and the 5 forward a day; by local day, yesterday holds 1 + 2 = 3, two days ago 5,
            // three days ago 7.
            add(1, 0, 1, 1);
            add(1, 23, 59, 2);
            add(2, 23, 59, 5);
            add(3, 0, 1, 7);
            List<Integer> week = new ArrayList<>();
            for (AggregatedBO bo : DataAccessLogic.getData(TestSupport.context(), DataAccessLogic.CHART_LAST_WEEK, coffee.getId())) {
                week.add(bo.getOccurrencesPlusMinus());
            }
            assertEquals(List.of(0, 0, 0, 7, 5, 3, 0), week);
            int watering = DataAccessLogic.getAllCounters(TestSupport.context()).get(1).getId();
            // The second counter gets no occurrences here, yet its all-time-by-day series still
            // has 30 empty days.
            assertEquals(30, DataAccessLogic.getData(TestSupport.context(), DataAccessLogic.CHART_ALL_TIME_BY_DAY, watering).size());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
