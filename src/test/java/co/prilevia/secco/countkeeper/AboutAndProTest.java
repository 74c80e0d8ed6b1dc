/*
 * Robolectric checks for the About screen, the pro upgrade entry, the rate prompt, banner ads and
 * the ads settings entry, and whether Crashlytics collection is applied when the application
 * starts. Each check drives the app through its own screens: it launches the counter list the way
 * a launcher would, then opens later screens from the exact intent the previous screen started.
 * Every helper idles the main looper after acting, so posted work such as dialogs, toasts and
 * started intents exists before anything is asserted. TestSupport.installPro changes how every
 * screen created after it behaves, so a pro variant always relaunches its screens.
 */
package co.prilevia.secco.countkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About, get pro, the rate prompt, ads and consent, error logging at start. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndProTest {

    /**
     * One day in milliseconds, 86,400,000; the long literal matters once it is multiplied, since
     * 29 * DAY is 2,505,600,000 and would overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the static state
        // TestSupport.resetStatics establishes rather than from what an earlier test left behind.
        TestSupport.resetStatics();
    }

    private static CounterListActivity launchList() {
        // MAIN plus LAUNCHER with an explicit class mimics a start from the home screen instead of
        // a plain component launch.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(TestSupport.context(), CounterListActivity.class.getName());
        // setup() drives the activity through create, start and resume; the idle that follows runs
        // work the list posted while starting, such as the rate dialog.
        CounterListActivity list = Robolectric.buildActivity(CounterListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Builds and resumes a screen from an intent captured from another screen, so it receives
     * exactly the extras the app sent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a fake activity that accepts the action with the given schemes, so the app's "is
     * there a handler" check starts to succeed; at least one scheme is required because the first
     * one names the component.
     */
    private static void addHandler(String action, String... schemes) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        // A handler per first scheme means the mailto and http registrations become two separate
        // activities instead of one overwriting the other.
        ComponentName handler = new ComponentName("handler." + schemes[0], "handler.Main");
        // The activity has to exist in the shadow package manager before an intent filter can be
        // attached to it.
        shadowOf(TestSupport.context().getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(TestSupport.context().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void aboutShowsVersionAndDeveloperAndEachActionStartsItsIntent() throws Exception {
        CounterListActivity list = launchList();
        shadowOf(list).clickMenuItem(R.id.menu_about);
        // The About screen is built from the intent the list's menu item started, not constructed
        // directly.
        AboutActivity about = open(AboutActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("About", about.getTitle().toString());
        assertEquals("Version 1.29", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals("Developer: Sample Dev", ((TextView) about.findViewById(R.id.about_developer)).getText().toString());

        // Nothing on the device takes the intents yet.
        click(about, R.id.about_button_email);
        assertEquals("No email application found", ShadowToast.getTextOfLatestToast());
        click(about, R.id.about_button_website);
        assertEquals("No browser found", ShadowToast.getTextOfLatestToast());
        // Neither of the two failed clicks above may have started anything; only the toasts show.
        assertNull(shadowOf(about).getNextStartedActivity());

        // Handlers are added while the same About instance stays open, so its buttons resolve on
        // the next click without a relaunch.
        addHandler(Intent.ACTION_SENDTO, "mailto");
        addHandler(Intent.ACTION_VIEW, "http", "https");
        click(about, R.id.about_button_email);
        // Email goes through a chooser; the real SENDTO intent is nested inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals("contact@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("CountKeeper 1.29 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Parallel arrays: buttons[i] must open pages[i], and the rate page is the store link
        // followed by the app's own package name.
        int[] buttons = {R.id.about_button_website, R.id.about_button_privacy, R.id.about_button_rate};
        String[] pages = {Constants.WEBSITE_URL, Constants.PRIVACY_LINK, Constants.GP_LINK + about.getPackageName()};
        for (int i = 0; i < buttons.length; i++) {
            click(about, buttons[i]);
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    /**
     * Builds a throwaway empty menu through PopupMenu and lets the activity inflate its options
     * into it, so the pro item's visibility can be read without a real action bar.
     */
    private static boolean proEntryVisible(CounterListActivity list) {
        Menu menu = new PopupMenu(list, list.findViewById(android.R.id.content)).getMenu();
        list.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_pro).isVisible();
    }

    @Test
    public void getProOpensTheProStorePageAndIsHiddenWithPro() {
        CounterListActivity list = launchList();
        assertTrue(proEntryVisible(list));
        shadowOf(list).clickMenuItem(R.id.menu_pro);
        // Get pro first shows a dialog; only its positive button starts the store intent.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Constants.GP_LINK + Constants.PRO_PACKAGE, store.getDataString());

        TestSupport.installPro();
        // Visibility is decided when the menu is created, so the check needs a fresh list launched
        // after pro is installed.
        assertFalse(proEntryVisible(launchList()));
    }

    /** Launches the list and returns the rate dialog it showed, or null. */
    private static AlertDialog launchForRateDialog() {
        // Clearing ShadowDialog first stops a dialog left by an earlier launch from being taken
        // for one shown by this launch.
        ShadowDialog.reset();
        launchList();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptComesAtTheConfiguredLaunchesOrDaysAndItsChoicesHold() {
        SharedPreferences pref = TestSupport.context().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Starts the stored count at 48 and the first launch 29 days back; every launch adds one,
        // so the next launch reaches 49 and shows nothing, and the one after reaches 50 and shows
        // the prompt.
        pref.edit().putInt("launch_times", 48).putLong("first_launch_date", now - 29 * DAY).commit();
        assertNull(launchForRateDialog()); // 49 launches, 29 days
        AlertDialog dialog = launchForRateDialog(); // 50 launches
        assertEquals("Rate this app", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Later resets the count, so the next launch, which is only the first of a new count,
        // shows nothing.
        answer(dialog, AlertDialog.BUTTON_NEUTRAL); // later: counting starts again
        assertNull(launchForRateDialog());

        // Moving the first launch to 30 days and one minute ago puts it past the day threshold no
        // matter how low the launch count is.
        pref.edit().putLong("first_launch_date", now - 30 * DAY - 60000).commit();
        dialog = launchForRateDialog(); // 30 days
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        // The store intent is read from the application's shadow, so it is started through the
        // application context, not an activity.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Constants.GP_LINK + TestSupport.context().getPackageName(), store.getDataString());
        // After the user chose to rate, even 100 launches no longer bring the prompt back.
        pref.edit().putInt("launch_times", 100).commit();
        assertNull(launchForRateDialog());

        // Clearing the file forgets the earlier answer; 49 stored plus this launch makes 50 and
        // shows the prompt, which is then declined with the negative button.
        pref.edit().clear().putInt("launch_times", 49).commit();
        answer(launchForRateDialog(), AlertDialog.BUTTON_NEGATIVE);
        pref.edit().putInt("launch_times", 100).commit();
        assertNull(launchForRateDialog());
    }

    @Test
    public void eachScreenGetsABannerAfterConsentWithoutProAndHidesItWithPro() {
        // One intent is reused and retargeted with setClass for every screen; the counter id extra
        // is what the chart screen needs.
        Intent chart = new Intent().putExtra(Constants.ARG_COUNTER_ID, 1);
        Class<?>[] screens = {CounterListActivity.class, AboutActivity.class, CounterEditActivity.class,
                PickIconActivity.class, ChartActivity.class};
        // The first pass runs without pro; pro is installed only before the second pass, so each
        // screen is checked both ways.
        for (boolean pro : new boolean[]{false, true}) {
            if (pro) {
                TestSupport.installPro();
            }
            for (Class<?> screen : screens) {
                @SuppressWarnings("unchecked")
                Activity activity = open((Class<Activity>) screen, chart.setClass(TestSupport.context(), screen));
                FrameLayout container = activity.findViewById(R.id.adContainerView);
                // The screen's class name is the assertion message, so a failure names the screen
                // that broke.
                assertEquals(screen.getSimpleName(), pro ? View.GONE : View.VISIBLE, container.getVisibility());
                assertEquals(screen.getSimpleName(), pro ? 0 : 1, container.getChildCount());
                if (!pro) {
                    assertTrue(container.getChildAt(0) instanceof AdView);
                }
            }
        }
    }

    private static PreferenceFragment openSettings() {
        CounterListActivity list = launchList();
        shadowOf(list).clickMenuItem(R.id.menu_settings);
        PreferencesActivity settings = open(PreferencesActivity.class, shadowOf(list).getNextStartedActivity());
        // The settings fragment sits directly in the activity's content view, so it is looked up
        // by android.R.id.content.
        return (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void adsEntryInSettingsOpensPrivacyOptionsAndIsGoneWithPro() {
        PreferenceFragment settings = openSettings();
        PreferenceCategory category = settings.findPreference(settings.getString(R.string.category_ads_key));
        Preference ads = settings.findPreference(settings.getString(R.string.preference_ads_key));
        assertEquals("Ads", category.getTitle().toString());
        assertSame(category, ads.getParent());
        // The click listener returns true, meaning the click on the ads entry was handled.
        assertTrue(ads.getOnPreferenceClickListener().onPreferenceClick(ads));

        TestSupport.installPro();
        settings = openSettings();
        category = settings.findPreference(settings.getString(R.string.category_ads_key));
        // With pro the category stays in place but its title is empty and the ads entry is gone.
        assertEquals("", category.getTitle().toString());
        assertNull(settings.findPreference(settings.getString(R.string.preference_ads_key)));
    }

    @Test
    public void errorLoggingSettingIsAppliedAtStart() {
        CountApplication app = (CountApplication) TestSupport.context();
        // Collection starts disabled until the stored preference enables it.
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_enable_error_logging_key), true).commit();
        // Calling onCreate again is used to mimic the next process start, which reads the stored
        // setting and applies it to Crashlytics.
        app.onCreate(); // the next start of the process
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    }
}
