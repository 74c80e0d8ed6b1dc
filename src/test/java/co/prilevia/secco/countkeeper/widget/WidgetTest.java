/*
 * Tests both widget providers through Robolectric's shadow AppWidgetManager, acting as the
 * launcher. createWidget gives an id, the configuration screen is opened with that id, and choices
 * are made by spinner position. After save, the widget's view is read with getViewFor. Widgets are
 * drawn by a background task, so widget() idles and polls until a check on the view passes. Taps
 * are checked through the PendingIntents that RemoteViews attach to views, read by tap() or fired
 * by send(). place() chains these steps for tests that need configured widgets.
 */
package co.prilevia.secco.countkeeper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import co.prilevia.secco.countkeeper.ChartActivity;
import co.prilevia.secco.countkeeper.CounterListActivity;
import co.prilevia.secco.countkeeper.PreferencesActivity;
import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.TestSupport;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;

/** Home-screen widgets, with Robolectric's AppWidgetManager standing in for the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Set when the test object is built, before setUp runs.
     */
    private final Context context = TestSupport.context();
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        manager = AppWidgetManager.getInstance(context);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the widget's background statistics task has drawn what the check expects. */
    private View widget(int id, Predicate<View> check) throws InterruptedException {
        // Up to 1000 rounds, 10 ms apart. It idles first, so updates the task has posted reach the
        // manager before the view is read.
        for (int i = 0; i < 1000; i++) {
            idle();
            View view = shadowOf(manager).getViewFor(id);
            if (check.test(view)) {
                return view;
            }
            Thread.sleep(10);
        }
        // fail throws an AssertionError, so the return is never reached. The compiler still needs
        // it.
        fail("widget " + id + " not drawn as expected");
        return null;
    }

    private static boolean drawn(View view) {
        // The widget counts as drawn once its icon has a drawable.
        return ((ImageView) view.findViewById(R.id.counter_icon)).getDrawable() != null;
    }

    private static Bitmap bitmap(View root, int id) {
        // A ClassCastException here means the icon was not set as a bitmap.
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The PendingIntent RemoteViews set on a widget area for its taps. */
    private static PendingIntent pending(View root, int id) {
        // RemoteViews keeps a view's click PendingIntent as a tag. The tag's id is looked up by
        // name in the android package.
        int tag = Resources.getSystem().getIdentifier("pending_intent_tag", "id", "android");
        PendingIntent pendingIntent = (PendingIntent) root.findViewById(id).getTag(tag);
        assertNotNull(pendingIntent);
        return pendingIntent;
    }

    private static Intent tap(View root, int id) {
        return shadowOf(pending(root, id)).getSavedIntent();
    }

    /** Taps a widget area: its broadcast goes out as the system sends it. */
    private static void send(View root, int id) throws Exception {
        // Fires the PendingIntent as a tap would. The idle lets the receiver run before the test
        // checks the result.
        pending(root, id).send();
        idle();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume. The idle lets work posted during those steps
        // finish.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private Intent configure(int id) {
        // The launcher's configure request, which carries only the action and the widget id.
        // configurationWithoutId shows the case where the id is missing.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    private static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static View preview(Activity screen) {
        return screen.findViewById(R.id.widget_configuration_preview);
    }

    /** Places a widget as the launcher does: new id, its configuration screen, the choices, save. */
    private int place(Class<? extends AppWidgetProvider> provider, int counter, int tap, int option)
            throws InterruptedException {
        // The provider picks both the layout and the configuration screen: widget_simple with
        // WidgetConfigureActivitySimple, otherwise widget_double with
        // WidgetConfigureActivityDouble.
        boolean simple = provider == SimpleWidget.class;
        int id = shadowOf(manager).createWidget(provider, simple ? R.layout.widget_simple : R.layout.widget_double);
        Class<? extends Activity> type = simple ? WidgetConfigureActivitySimple.class : WidgetConfigureActivityDouble.class;
        Activity screen = open(type, configure(id)).get();
        choose(screen, R.id.widget_configuration_counter, counter);
        choose(screen, R.id.widget_configuration_tap, tap);
        // The third choice is the badge spinner on a simple widget and the stats spinner on a
        // double one. Both take the same position argument.
        choose(screen, simple ? R.id.widget_configuration_badge : R.id.widget_configuration_double_stats, option);
        screen.findViewById(R.id.widget_configuration_save).performClick();
        // Waits for the first drawing, so callers start from a rendered widget.
        widget(id, WidgetTest::drawn);
        return id;
    }

    @Test
    public void providersAreDeclaredWithTheirInfoAndConfigurationScreens() throws Exception {
        PackageManager pm = context.getPackageManager();
        List<String> updated = new ArrayList<>();
        for (ResolveInfo info : pm.queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), 0)) {
            updated.add(info.activityInfo.name);
        }
        Object[][] providers = {{SimpleWidget.class, WidgetConfigureActivitySimple.class, R.layout.widget_simple},
                {DoubleWidget.class, WidgetConfigureActivityDouble.class, R.layout.widget_double}};
        for (Object[] provider : providers) {
            String name = ((Class<?>) provider[0]).getName();
            assertTrue(updated.contains(name));
            ActivityInfo receiver = pm.getReceiverInfo(new ComponentName(context, name), PackageManager.GET_META_DATA);
            XmlResourceParser xml = context.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Skips the document start and anything before it until the root element's start tag.
            // The loop body is empty.
            while (xml.next() != XmlResourceParser.START_TAG) {
            }
            assertEquals("appwidget-provider", xml.getName());
            // The android namespace, needed to read android: attributes of the provider XML.
            String ns = "http://schemas.android.com/apk/res/android";
            String screen = ((Class<?>) provider[1]).getName();
            // The configure attribute must hold the screen's full class name.
            assertEquals(screen, xml.getAttributeValue(ns, "configure"));
            assertEquals((int) provider[2], xml.getAttributeResourceValue(ns, "initialLayout", 0));
            // The configuration screen must be exported, or the launcher cannot start it.
            assertTrue(pm.getActivityInfo(new ComponentName(context, screen), 0).exported);
        }
        // The increment receiver must be declared too, even though it does not answer widget
        // updates.
        assertNotNull(pm.getReceiverInfo(new ComponentName(context, WidgetIncrementBroadcast.class), 0));
    }

    @Test
    public void simpleConfigurationPreviewsEachChoiceSavesAndRendersTheWidget() throws Exception {
        // Index 1 is Watering, the second counter the app starts with, as the spinner check below
        // confirms.
        CounterBO watering = DataAccessLogic.getAllCounters(context).get(1);
        DataAccessLogic.saveOccurrence(context, new OccurrenceBO(watering.getId(), 1), watering.getName());
        // An occurrence 40 days old. With the default badge only today's 1 shows; with badge
        // option 4 the badge shows 2.
        double daysAgo40 = DataAccessLogic.getDateTimeDoubleFromMillis(DataAccessLogic.getCurrentMillis() - 40 * 86400000L);
        DataAccessLogic.saveOccurrence(context, new OccurrenceBO(-1, watering.getId(), daysAgo40, 1), watering.getName());
        int id = shadowOf(manager).createWidget(SimpleWidget.class, R.layout.widget_simple);
        Activity screen = open(WidgetConfigureActivitySimple.class, configure(id)).get();

        Spinner counters = screen.findViewById(R.id.widget_configuration_counter);
        // Only the two counters the app starts with.
        assertEquals(2, counters.getCount());
        assertEquals("Watering", counters.getAdapter().getItem(1));
        assertEquals(3, ((Spinner) screen.findViewById(R.id.widget_configuration_tap)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.widget_configuration_badge).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.widget_configuration_double_stats).getVisibility());

        choose(screen, R.id.widget_configuration_counter, 1);
        ImageView icon = preview(screen).findViewById(R.id.counter_icon);
        // The preview paints the icon background in the counter's color.
        assertEquals(watering.getColorBackgroundInt(), ((ColorDrawable) icon.getBackground()).getColor());
        assertEquals("1", text(preview(screen), R.id.txtCount));
        choose(screen, R.id.widget_configuration_badge, 0);
        // Badge option 0 hides the count but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, preview(screen).findViewById(R.id.txtCount).getVisibility());
        choose(screen, R.id.widget_configuration_badge, 4);
        assertEquals("2", text(preview(screen), R.id.txtCount));
        assertEquals(View.VISIBLE, preview(screen).findViewById(R.id.txtCount).getVisibility());
        // Tap option 2 is saved as ACTION_OPEN_APP, as checked below.
        choose(screen, R.id.widget_configuration_tap, 2);

        screen.findViewById(R.id.widget_configuration_save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result returns the widget id, as the widget configuration protocol requires.
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        WidgetSettingsBO saved = WidgetUtils.loadWidgetPreferences(context, id);
        assertEquals(watering.getId(), saved.counterID);
        assertEquals(WidgetSettingsBO.ACTION_OPEN_APP, saved.actionOnTap);
        assertEquals(WidgetSettingsBO.BADGE_ALL, saved.singleWidgetBadge);

        View view = widget(id, WidgetTest::drawn);
        ImageView widgetIcon = view.findViewById(R.id.counter_icon);
        assertEquals(watering.getColorBackgroundInt(), ((ColorDrawable) widgetIcon.getBackground()).getColor());
        // The icon bitmap has the counter icon's intrinsic width.
        assertEquals(watering.getIconDrawable(context).getIntrinsicWidth(), bitmap(view, R.id.counter_icon).getWidth());
        TextView badge = view.findViewById(R.id.txtCount);
        assertEquals("2", badge.getText().toString());
        assertEquals(watering.getColorTintInt(), badge.getCurrentTextColor());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Open app: the tap starts the list.
        assertEquals(CounterListActivity.class.getName(), tap(view, R.id.widget_tap).getComponent().getClassName());
    }

    @Test
    public void doubleConfigurationPreviewsStatsAndTheWidgetOpensCharts() throws Exception {
        CounterBO watering = DataAccessLogic.getAllCounters(context).get(1);
        DataAccessLogic.saveOccurrence(context, new OccurrenceBO(watering.getId(), 1), watering.getName());
        int id = shadowOf(manager).createWidget(DoubleWidget.class, R.layout.widget_double);
        Activity screen = open(WidgetConfigureActivityDouble.class, configure(id)).get();
        assertEquals(View.GONE, screen.findViewById(R.id.widget_configuration_badge).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.widget_configuration_double_stats).getVisibility());

        choose(screen, R.id.widget_configuration_counter, 1);
        assertEquals("Watering", text(preview(screen), R.id.element_counter_title));
        // Stats option 0 shows today's count, and option 1 a share: 1 of 1 occurrence is 100%.
        // Option 2 shows averages, with the first line titled "Daily average".
        assertEquals("Today: 1", text(preview(screen), R.id.element_counter_1d));
        choose(screen, R.id.widget_configuration_double_stats, 1);
        assertEquals("Today: 100%", text(preview(screen), R.id.element_counter_1d));
        choose(screen, R.id.widget_configuration_double_stats, 2);
        assertEquals("Daily average", text(preview(screen), R.id.element_counter_1d));
        String week = text(preview(screen), R.id.element_counter_1w);
        // Only the beginning of the weekly text is asserted. The widget must then show the same
        // text.
        assertTrue(week, week.startsWith("Week: 0"));
        // Tap option 1 opens the counter's charts, as checked on the widget below.
        choose(screen, R.id.widget_configuration_tap, 1);
        screen.findViewById(R.id.widget_configuration_save).performClick();
        assertEquals(WidgetSettingsBO.DOUBLE_STATS_AVERAGES, WidgetUtils.loadWidgetPreferences(context, id).doubleWidgetStats);

        View view = widget(id, WidgetTest::drawn);
        assertEquals(watering.getColorBackgroundInt(), ((ColorDrawable) view.findViewById(R.id.all_background).getBackground()).getColor());
        assertEquals("Watering", text(view, R.id.element_counter_title));
        assertEquals(watering.getColorTintInt(), ((TextView) view.findViewById(R.id.element_counter_all)).getCurrentTextColor());
        assertEquals("Daily average", text(view, R.id.element_counter_1d));
        assertEquals(week, text(view, R.id.element_counter_1w));

        Intent charts = tap(view, R.id.widget_tap);
        assertEquals(ChartActivity.class.getName(), charts.getComponent().getClassName());
        // The chart screen opened from the widget has the counter's name as its title.
        assertEquals("Watering", open(ChartActivity.class, charts).get().getTitle().toString());

        // Reconfigures the same widget. It is already drawn, so the wait below looks for the new
        // counter's title instead of any drawing.
        screen = open(WidgetConfigureActivityDouble.class, configure(id)).get();
        choose(screen, R.id.widget_configuration_counter, 0);
        choose(screen, R.id.widget_configuration_tap, 1);
        screen.findViewById(R.id.widget_configuration_save).performClick();
        view = widget(id, v -> "Coffee".equals(text(v, R.id.element_counter_title)));
        assertEquals("Coffee", open(ChartActivity.class, tap(view, R.id.widget_tap)).get().getTitle().toString());
    }

    @Test
    public void configurationWithoutIdCancelsAndWithoutCountersOffersTheApp() {
        // Without EXTRA_APPWIDGET_ID the screen cancels and closes.
        Activity noId = open(WidgetConfigureActivitySimple.class, new Intent()).get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());

        // Loops over a copy, so the loop does not walk a list that deleteCounter might change.
        for (CounterBO counter : new ArrayList<>(DataAccessLogic.getAllCounters(context))) {
            DataAccessLogic.deleteCounter(context, counter.getId());
        }
        // Id 7 was never created by the manager; the screen still opens with it.
        Activity screen = open(WidgetConfigureActivityDouble.class, configure(7)).get();
        assertEquals(context.getString(R.string.widget_configuration_no_counters), ShadowToast.getTextOfLatestToast());
        View save = screen.findViewById(R.id.widget_configuration_save);
        assertEquals(View.GONE, save.getVisibility());
        // The hidden save button still answers a click: it shows counter_does_not_exist and the
        // screen stays open.
        save.performClick();
        assertEquals(context.getString(R.string.widget_configuration_counter_does_not_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        View openApp = screen.findViewById(R.id.widget_configuration_open_app);
        assertEquals(View.VISIBLE, openApp.getVisibility());
        openApp.performClick();
        assertEquals(CounterListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapsIncrementThroughTheBroadcastAndTheDoubleIconDecrements() throws Exception {
        DataAccessLogic.getAllCounters(context);
        CounterBO pushups = new CounterBO();
        pushups.setName("Pushups");
        // Each increment adds 2. The decrement is set from the string "1".
        pushups.setIncrement(2);
        pushups.setDecrement("1");
        DataAccessLogic.saveCounter(context, pushups);
        // Index 2 is the new counter, after Coffee and Watering.
        pushups = DataAccessLogic.getAllCounters(context).get(2);
        // The arguments are counter position, tap position and option. Three widgets are placed: a
        // simple widget for Pushups with badge option 1, a double widget for Pushups, and a double
        // widget for Coffee.
        int simple = place(SimpleWidget.class, 2, 0, 1);
        int twice = place(DoubleWidget.class, 2, 0, 0);
        int coffee = place(DoubleWidget.class, 0, 0, 0);

        send(shadowOf(manager).getViewFor(simple), R.id.widget_tap);
        // One tap adds the increment, so today's sum for Pushups is 2.
        assertEquals(2, DataAccessLogic.getOccurrenceSumToday(context, pushups.getId()));
        assertEquals(context.getString(R.string.counter_increment_success_toast, "Pushups", 2), ShadowToast.getTextOfLatestToast());
        // Saving sent the widgets an update: the badge counts today's occurrence.
        widget(simple, v -> text(v, R.id.txtCount).equals("2"));

        View view = shadowOf(manager).getViewFor(twice);
        // Plus and minus marks only on the decrementing counter's widget.
        View other = shadowOf(manager).getViewFor(coffee);
        // The plus and minus marks drawn for decrementing Pushups differ from Coffee's.
        assertFalse(bitmap(view, R.id.minus_sign).sameAs(bitmap(other, R.id.minus_sign)));
        assertFalse(bitmap(view, R.id.plus_sign).sameAs(bitmap(other, R.id.plus_sign)));
        // Tapping the icon of the decrementing counter's double widget takes today's sum from 2 to
        // 0. The tap area then adds 2 again.
        send(view, R.id.counter_icon);
        assertEquals(0, DataAccessLogic.getOccurrenceSumToday(context, pushups.getId()));
        send(view, R.id.widget_tap);
        assertEquals(2, DataAccessLogic.getOccurrenceSumToday(context, pushups.getId()));
        widget(twice, v -> text(v, R.id.element_counter_1d).equals("Today: 2"));

        // Each widget shows its own counter; one that does not decrement increments on its icon too.
        assertEquals("Coffee", text(other, R.id.element_counter_title));
        assertEquals(WidgetIncrementBroadcast.WIDGET_INCREMENT, tap(other, R.id.counter_icon).getAction());

        // A broadcast missing the counter's name saves nothing.
        Intent broken = new Intent(tap(view, R.id.widget_tap));
        broken.removeExtra("ARG_COUNTER_NAME");
        context.sendBroadcast(broken);
        idle();
        assertEquals(2, DataAccessLogic.getOccurrenceSumToday(context, pushups.getId()));
    }

    @Test
    public void incrementInTheListUpdatesWidgetsAndRefreshAlarmsFollowTheSetting() throws Exception {
        CounterListActivity list = open(CounterListActivity.class, new Intent()).get();
        int id = place(SimpleWidget.class, 0, 0, 1);
        ListView rows = list.findViewById(R.id.counter_list);
        // Builds row 0 (Coffee) from the adapter and taps its increment button. The widget's badge
        // then has to reach 1 without any widget tap.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.element_counter_button_increment).performClick();
        widget(id, v -> text(v, R.id.txtCount).equals("1"));

        // One refresh alarm per provider, 6 hours apart by default.
        assertEquals(List.of(6L, 6L), refreshIntervals());
        ActivityController<PreferencesActivity> settings = open(PreferencesActivity.class, new Intent());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference hours = fragment.findPreference(context.getString(R.string.settings_widget_refresh_time_key));
        // setValue stores the new interval, and the pause that follows leads to both alarms being
        // rescheduled at 12 hours.
        hours.setValue("12");
        settings.pause();
        assertEquals(List.of(12L, 12L), refreshIntervals());
    }

    /** Intervals in hours of the refresh alarms of SimpleWidget and DoubleWidget, in that order. */
    private List<Long> refreshIntervals() {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        List<Long> hours = new ArrayList<>();
        // The outer loop fixes the order, SimpleWidget then DoubleWidget, whatever order the
        // alarms were scheduled in.
        for (String provider : new String[]{SimpleWidget.class.getName(), DoubleWidget.class.getName()}) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
                if (target != null && target.getClassName().equals(provider)) {
                    // Milliseconds to whole hours, for example 21600000 / 3600000 = 6.
                    hours.add(alarm.getIntervalMs() / 3600000L);
                }
            }
        }
        return hours;
    }
}
