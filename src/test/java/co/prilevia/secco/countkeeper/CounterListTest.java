/*
 * Drives CounterListActivity under Robolectric and checks both the rendered rows and the stored
 * data behind them through DataAccessLogic. Each test starts from reset statics and the two seeded
 * counters, sets preferences with synchronous commits before launching, then acts on rows taken
 * from the list's own adapter. Rows are rebuilt on every lookup, so a test fetches a row again
 * after a click to see the updated totals. Dialogs, spinners and other posted work only take
 * effect once the main looper is idled, so the helpers idle it after acting.
 */
package co.prilevia.secco.countkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.prilevia.secco.countkeeper.datamodel.AggregatedBO;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceStatisticsBO;

/** The counter list: increment, decrement, reset, inactive counters, back, and the sums behind the rows. */
@RunWith(RobolectricTestRunner.class)
public class CounterListTest {

    /**
     * Application context used by every helper; fetched again in each setUp after the statics are
     * reset.
     */
    private Context ctx;

    @Before
    public void setUp() {
        // Runs before the context is fetched and the counters are read, so both see the reset
        // state.
        TestSupport.resetStatics();
        ctx = TestSupport.context();
        DataAccessLogic.getAllCounters(ctx); // seeds Coffee and Watering, as the first launch does
    }

    /**
     * setup() takes the activity through create, start and resume, so its rows are bound when this
     * returns; the PRESSED_HOME extra changes back handling, as the back test shows.
     */
    private ActivityController<CounterListActivity> launch(boolean pressedHome) {
        Intent intent = new Intent(ctx, CounterListActivity.class);
        if (pressedHome) {
            intent.putExtra("PRESSED_HOME", true);
        }
        return Robolectric.buildActivity(CounterListActivity.class, intent).setup();
    }

    /** The row whose name starts with name, bound freshly by the list's adapter, or null. */
    static View row(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.counter_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build and bind a new view, so a row fetched
            // after a click shows current values; matching by prefix lets "Old" find "Old
            // (inactive)".
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.element_counter_name).startsWith(name)) {
                return row;
            }
        }
        // Null when no row matches, which the inactive test uses to prove a counter is hidden.
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int id(String name) {
        // Looks the id up by exact name so tests need not know which ids the seeding assigned.
        for (CounterBO counterBO : DataAccessLogic.getAllCounters(ctx)) {
            if (counterBO.getName().equals(name)) {
                return counterBO.getId();
            }
        }
        // An unknown name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    private void setPref(int key, boolean value) {
        // commit writes synchronously, so the value is stored before the activity launched next
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(ctx.getString(key), value).commit();
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs whatever the button click posted to the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plusOneSavesOccurrenceToastsAndUpdatesTotals() {
        CounterListActivity list = launch(false).get();
        // Clicks the increment button of the freshly bound Coffee row.
        row(list, "Coffee").findViewById(R.id.element_counter_button_increment).performClick();

        assertEquals("Coffee: 1 saved", ShadowToast.getTextOfLatestToast());
        List<OccurrenceBO> saved = DataAccessLogic.getOccurrenceListToShow(ctx, id("Coffee"));
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getValue());
        View coffee = row(list, "Coffee");
        // Coffee's day and all-time totals read 1 while Watering stays at 0, so the click touched
        // only its own counter.
        assertEquals("1", text(coffee, R.id.element_counter_1d));
        assertEquals("1", text(coffee, R.id.element_counter_all));
        assertEquals("0", text(row(list, "Watering"), R.id.element_counter_all));
    }

    @Test
    public void inactiveCounterFollowsShowInactiveSetting() {
        CounterBO old = new CounterBO();
        old.setName("Old");
        // Status N is what makes this counter the one the show-inactive setting controls.
        old.setStatus("N");
        DataAccessLogic.saveCounter(ctx, old);

        setPref(R.string.settings_show_inactive_counters_key, false);
        CounterListActivity list = launch(false).get();
        // With the setting off only the two seeded counters become rows.
        assertEquals(2, ((ListView) list.findViewById(R.id.counter_list)).getAdapter().getCount());
        assertNull(row(list, "Old"));

        setPref(R.string.settings_show_inactive_counters_key, true);
        list = launch(false).get();
        // With it on, the name gains the "(inactive)" suffix; row() still finds it because it
        // matches by prefix.
        assertEquals("Old (inactive)", text(row(list, "Old"), R.id.element_counter_name));
    }

    @Test
    public void backNeedsTwoPressesUnlessOpenedWithPressedHome() {
        CounterListActivity list = launch(false).get();
        // The first press only warns with a toast and leaves the activity open.
        list.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(list.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After two seconds the first press is forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Once the window has passed, this press counts as a first press again, so the activity
        // stays.
        list.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(list.isFinishing());
        // A second press inside the window finishes the activity.
        list.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(list.isFinishing());

        CounterListActivity fromHome = launch(true).get();
        // Opened with PRESSED_HOME, a single press finishes.
        fromHome.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(fromHome.isFinishing());
    }

    @Test
    public void proDecrementCounterShowsMinusButtonSavingMinusIncrement() {
        // Pro is installed before launch so both the list and the edit screen see it.
        TestSupport.installPro();
        ActivityController<CounterListActivity> controller = launch(false);
        CounterListActivity list = controller.get();
        // Before the counter is edited, Coffee shows no minus button.
        assertEquals(View.GONE, row(list, "Coffee").findViewById(R.id.element_counter_button_decrement).getVisibility());

        row(list, "Coffee").findViewById(R.id.element_counter_button_edit).performClick();
        // Robolectric records the started activity instead of running it, so the edit screen is
        // built from the recorded intent.
        CounterEditActivity edit = Robolectric.buildActivity(CounterEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.counter_edit_decrement).getVisibility());
        select(edit, R.id.counter_edit_decrement, 1);   // "1": decrement
        select(edit, R.id.counter_edit_increment_by, 4); // "5"
        edit.findViewById(R.id.counter_edit_save).performClick();
        // Saving finishes the edit screen.
        assertTrue(edit.isFinishing());

        // Cycling the list through pause and resume is what brings the edited counter into its
        // rows before the checks below.
        controller.pause().resume();
        TextView minus = row(list, "Coffee").findViewById(R.id.element_counter_button_decrement);
        assertEquals(View.VISIBLE, minus.getVisibility());
        // The label shows the signed step: decrement with increment-by 5 gives -5.
        assertEquals("-5", minus.getText().toString());
        minus.performClick();
        assertEquals("Coffee: -5 saved", ShadowToast.getTextOfLatestToast());
        // Only one occurrence exists, so index 0 is the one the minus click just saved.
        assertEquals(-5, DataAccessLogic.getOccurrenceListToShow(ctx, id("Coffee")).get(0).getValue());
        // With pro, a fourth counter may be added.
        DataAccessLogic.saveCounter(ctx, new CounterBO());
        // Three counters now exist, and with pro the app still allows another.
        assertTrue(DataAccessLogic.canInsertCounter(ctx));
    }

    static void select(Activity activity, int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Selection callbacks are posted, so the looper is idled for the activity to see the new
        // choice.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resetEmptiesTotalsAndKeepsCounter() {
        // The setting is turned on so that the reset button is visible on each row.
        setPref(R.string.settings_show_reset_button_for_counters_key, true);
        CounterListActivity list = launch(false).get();
        // Both counters get one occurrence so the checks below can show that the reset touches
        // only Coffee.
        row(list, "Coffee").findViewById(R.id.element_counter_button_increment).performClick();
        row(list, "Watering").findViewById(R.id.element_counter_button_increment).performClick();

        View reset = row(list, "Coffee").findViewById(R.id.element_counter_button_reset);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        // The reset goes through a confirmation dialog; its positive button is pressed here.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Counter reset", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(row(list, "Coffee"), R.id.element_counter_all));
        assertEquals(0, DataAccessLogic.getOccurrenceListToShow(ctx, id("Coffee")).size());
        // Watering keeps its single occurrence.
        assertEquals("1", text(row(list, "Watering"), R.id.element_counter_all));
    }

    private void occurrence(int counterId, double daysAgo, int value) {
        OccurrenceBO occurrenceBO = new OccurrenceBO(counterId, value);
        // Moves the timestamp back by daysAgo in getDateTime's own units, which the window checks
        // below treat as days; the value may be negative.
        occurrenceBO.setDateTime(occurrenceBO.getDateTime() - daysAgo);
        DataAccessLogic.saveOccurrence(ctx, occurrenceBO, "x");
    }

    @Test
    public void sumsSplitByDayWeekMonthAllAndSign() {
        int coffee = id("Coffee");
        occurrence(coffee, 0, 3);
        occurrence(coffee, 0, -2);
        occurrence(coffee, 6, 5);    // last of the 7 week days
        occurrence(coffee, 7, 7);    // outside the week
        occurrence(coffee, 29, 11);  // last of the 30 month days
        occurrence(coffee, 30, 13);  // outside the month
        occurrence(coffee, 100, 17);
        // Watering's 100 falls today but must appear in none of Coffee's sums.
        occurrence(id("Watering"), 0, 100);

        // Today holds +3 and -2: the plus sum is 3, the minus sum is -2, and the net is 1.
        assertEquals(3, DataAccessLogic.getOccurrenceSumTodayPlus(ctx, coffee));
        assertEquals(-2, DataAccessLogic.getOccurrenceSumTodayMinus(ctx, coffee));
        assertEquals(1, DataAccessLogic.getOccurrenceSumToday(ctx, coffee));
        // The week holds days 0 to 6: 3 + 5 = 8; day 7 is left out.
        assertEquals(8, DataAccessLogic.getOccurrenceSumWeekPlus(ctx, coffee));
        // The month holds days 0 to 29: 3 + 5 + 7 + 11 = 26; day 30 is left out.
        assertEquals(26, DataAccessLogic.getOccurrenceSumMonthPlus(ctx, coffee));
        // All positives: 26 + 13 + 17 = 56; adding the -2 gives 54.
        assertEquals(56, DataAccessLogic.getOccurrenceSumAllPlus(ctx, coffee));
        assertEquals(54, DataAccessLogic.getOccurrenceSumAll(ctx, coffee));

        int plus = 0;
        int minus = 0;
        // Summing the monthly buckets of the all-time chart must give the same plus and minus
        // totals as the direct sums.
        for (AggregatedBO month : DataAccessLogic.getData(ctx, DataAccessLogic.CHART_ALL_TIME_BY_MONTH, coffee)) {
            plus += month.getOccurrences();
            minus += month.getOccurrencesMinus();
        }
        assertEquals(56, plus);
        assertEquals(-2, minus);

        OccurrenceStatisticsBO stats = new OccurrenceStatisticsBO(ctx, DataAccessLogic.getCounterBOByID(ctx, coffee));
        // 5 equals 3 plus the magnitude of -2.
        assertEquals(5, stats.getOccurrences1dPlusMinus());
        assertEquals("60", stats.getOccurrences1dPercentage());
        // (56 - 2) / 101 days, first day to today inclusive, one decimal by default.
        assertEquals("0.5", stats.getOccurrenceDailyAverageAllTime());
        // Last week is (3 - 2 + 5) / 7, about 0.857, shown as 0.9.
        assertEquals("0.9", stats.getOccurrenceDailyAverageLastWeek());
    }

    @Test
    public void orderBySettingOrdersCounters() {
        // Apple is created third yet sorts first by name, so each order gives a distinct list.
        CounterBO apple = new CounterBO();
        apple.setName("Apple");
        DataAccessLogic.saveCounter(ctx, apple);
        // Rows by order value: 1 keeps creation order, 2 reverses it, 3 sorts names A to Z, 4
        // sorts them Z to A.
        String[][] expected = {
                {"Coffee", "Watering", "Apple"},
                {"Apple", "Watering", "Coffee"},
                {"Apple", "Coffee", "Watering"},
                {"Watering", "Coffee", "Apple"}};
        for (int order = 1; order <= 4; order++) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(ctx.getString(R.string.settings_order_by_key), "" + order).commit();
            // The counters are refreshed after each preference change, before the list to show is
            // read.
            DataAccessLogic.refreshCounterData(ctx);
            List<String> names = new ArrayList<>();
            for (CounterBO counterBO : DataAccessLogic.getCountersToShow(ctx)) {
                names.add(counterBO.getName());
            }
            assertEquals(List.of(expected[order - 1]), names);
        }
    }
}
