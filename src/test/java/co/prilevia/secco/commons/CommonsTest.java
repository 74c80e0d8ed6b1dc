package co.prilevia.secco.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.TestSupport;

/** The library helpers EditTextDialog and BasePreferenceFragmentCompat, used as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    private final List<String> answers = new ArrayList<>();
    private boolean accept;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private AlertDialog show(EditTextDialog.Builder builder) {
        builder.create();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editTextDialogShowsItsFieldsAndOkWaitsForTheCallback() {
        AppCompatActivity activity = host();
        EditTextDialog.Builder builder = new EditTextDialog.Builder(activity, (code, s) -> {
            answers.add(code + ":" + s);
            return accept;
        }).withDialogTitle("Rename").withDialogMessage("New name").withHintText("name")
                .withInitialValue(" Tea ").withCallbackCode(7);
        AlertDialog dialog = show(builder);
        assertEquals("Rename", shadowOf(dialog).getTitle().toString());
        assertEquals("New name", shadowOf(dialog).getMessage().toString());
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("name", field.getHint().toString());
        assertEquals(" Tea ", field.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        accept = true;
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("7:Tea", "7:Tea"), answers);

        dialog = show(builder);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(2, answers.size());
    }

    @Test
    public void editTextDialogInputTypesAndDoneKeyOfMultiline() {
        AppCompatActivity activity = host();
        AlertDialog dialog = show(new EditTextDialog.Builder(activity, (code, s) -> {
            answers.add(code + ":" + s);
            return true;
        }).withInputTypeNumber());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) shadowOf(dialog).getView()).getInputType());
        dialog.dismiss();

        dialog = show(new EditTextDialog.Builder(activity, (code, s) -> {
            answers.add(code + ":" + s);
            return true;
        }).withInputTypeMultiline().withInitialValue("a\nb"));
        EditText field = (EditText) shadowOf(dialog).getView();
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("-1:a\nb"), answers);
    }

    /** Below API 30 the status bar setting keeps the layout flags that draw edge to edge. */
    @Test
    public void edgeToEdgeBelowApi30KeepsItsLayoutFlagsWithEitherTheme() {
        for (String theme : new String[]{"1", "2"}) {
            PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                    .putString(TestSupport.context().getString(R.string.settings_application_theme_key), theme).commit();
            AppCompatActivity activity = host();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
            try {
                EdgeToEdgeUtils.beforeSetContentView(activity);
                EdgeToEdgeUtils.afterSetContentView(activity);
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            assertEquals(theme.equals("1"), (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        }
    }

    /** A settings screen built on the helper, as another screen of the app would be. */
    public static class Settings extends BasePreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }

    @Test
    public void preferenceFragmentDropsCategoryStartPaddingAndEmptyIconFrames() {
        AppCompatActivity activity = host();
        Settings settings = new Settings();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        settings.findPreference(activity.getString(R.string.preference_ads_key))
                .setIcon(android.R.drawable.ic_dialog_info);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = settings.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
        int categories = 0;
        int rows = 0;
        int icons = 0;
        assertEquals(adapter.getItemCount(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Preference preference = adapter.getItem(list.getChildAdapterPosition(row));
            if (preference instanceof PreferenceCategory) {
                categories++;
                assertEquals(0, row.getPaddingStart());
                View title = row.findViewById(android.R.id.title);
                assertEquals(0, ((ViewGroup) title.getParent()).getPaddingStart());
            } else {
                boolean hasIcon = preference.getIcon() != null;
                icons += hasIcon ? 1 : 0;
                rows++;
                assertEquals(preference.getKey(), hasIcon ? View.VISIBLE : View.GONE,
                        row.findViewById(R.id.icon_frame).getVisibility());
                assertTrue(row.getPaddingStart() > 0);
            }
        }
        assertTrue(categories > 0 && rows > 1 && icons == 1);
    }
}
