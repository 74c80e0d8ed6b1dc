/*
 * Robolectric checks for creating, renaming, leaving and deleting a counter on its edit screen,
 * for the colour picker popup, and for CounterBO's JSON parsing. Each test keeps one counter list
 * activity alive and opens the edit screen from the intent the list starts, so the list's own
 * extras are used. Changes are saved by the edit screen, then the list is paused and resumed to
 * show them, and the stored counters are read back through DataAccessLogic. Row lookup, spinner
 * selection, text reading and dialog clicks come from CounterListTest's helpers.
 */
package co.prilevia.secco.countkeeper;

import static co.prilevia.secco.countkeeper.CounterListTest.row;
import static co.prilevia.secco.countkeeper.CounterListTest.select;
import static co.prilevia.secco.countkeeper.CounterListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;

/** Adding, editing, deleting a counter, its colours, and CounterBO's parsing. */
@RunWith(RobolectricTestRunner.class)
public class CounterEditTest {

    private Context ctx;
    /**
     * The controller is kept so the same list can be paused and resumed after the edit screen
     * saves.
     */
    private ActivityController<CounterListActivity> listController;
    private CounterListActivity list;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        ctx = TestSupport.context();
        listController = Robolectric.buildActivity(CounterListActivity.class).setup();
        list = listController.get();
    }

    /** Opens the edit screen through the intent the list itself starts. */
    private CounterEditActivity openEdit(View button) {
        // Each started intent can be taken from the list only once, so the click must come right
        // before getNextStartedActivity.
        button.performClick();
        return Robolectric.buildActivity(CounterEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private CounterEditActivity openEdit(String name) {
        return openEdit(row(list, name).findViewById(R.id.element_counter_button_edit));
    }

    private void refreshList() {
        // The tests rely on the pause and resume cycle to make the list show counters saved in the
        // meantime.
        listController.pause().resume();
    }

    private static CounterBO counter(String name) {
        // Linear search by name that returns the first match, or null once the counter is gone.
        for (CounterBO counterBO : DataAccessLogic.getAllCounters(TestSupport.context())) {
            if (counterBO.getName().equals(name)) {
                return counterBO;
            }
        }
        return null;
    }

    private static void back(CounterEditActivity activity) {
        // Going through the back dispatcher runs the edit screen's registered back callback, which
        // is where the unsaved-changes dialog comes from.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    /** Opens the colour popup from the view, sets A, R, G, B and presses the button labelled button. */
    private static void pickColor(Activity activity, int viewId, int[] argb, String button) {
        activity.findViewById(viewId).performClick();
        // The picker opens as a popup window, so its content is taken from the application's
        // latest popup rather than the activity.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<View> views = new ArrayList<>();
        collect(content, views);
        int channel = 0;
        for (View view : views) {
            // Seek bars receive the values in the order a depth-first walk meets them, assumed to
            // be A, R, G, B.
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgress(argb[channel++]);
            }
        }
        // Exactly four seek bars must have been found, one per channel.
        assertEquals(4, channel);
        for (View view : views) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(button)) {
                view.performClick();
                return;
            }
        }
        // When no button carries that label, the error names the label that was looked for.
        throw new AssertionError(button);
    }

    /**
     * Pre-order walk: a group is added before its children, so views come out in layout order.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void addSavesNewCounterShownAsRow() {
        CounterEditActivity edit = openEdit(list.findViewById(R.id.add_counter));
        assertEquals("New counter", edit.getTitle().toString());
        // A new counter has no decrement option and nothing to delete, so both controls are
        // hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.counter_edit_decrement).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.counter_edit_delete).getVisibility());

        // An empty name is refused and the screen stays.
        edit.findViewById(R.id.counter_edit_save).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.counter_edit_name)).setText("Tea");
        select(edit, R.id.counter_edit_status, 1);       // inactive
        select(edit, R.id.counter_edit_increment_by, 4); // 5
        // A=255, R=0, G=0, B=255 is stored as "#ff0000ff".
        pickColor(edit, R.id.counter_edit_color_tint, new int[]{255, 0, 0, 255}, "OK");
        edit.findViewById(R.id.counter_edit_save).performClick();
        assertTrue(edit.isFinishing());

        refreshList();
        View tea = row(list, "Tea");
        assertEquals("Tea (inactive)", text(tea, R.id.element_counter_name));
        assertEquals("+5", text(tea, R.id.element_counter_button_increment));
        CounterBO saved = counter("Tea");
        assertEquals("N", saved.getStatus());
        assertEquals("#ff0000ff", saved.getColorTint());
        // The tint was picked but the background was not, so the icon keeps the default background
        // 0xff90a4ae.
        assertEquals(0xff90a4ae,
                ((ColorDrawable) ((ImageView) tea.findViewById(R.id.element_counter_icon)).getBackground()).getColor());

        // Three counters, one of them inactive: without pro a fourth is refused.
        list.findViewById(R.id.add_counter).performClick();
        assertEquals(ctx.getString(R.string.pro_version_add_counter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void editedNameIsSavedAndShown() {
        CounterEditActivity edit = openEdit("Coffee");
        assertEquals("Edit Coffee", edit.getTitle().toString());
        ((EditText) edit.findViewById(R.id.counter_edit_name)).setText("Espresso");
        edit.findViewById(R.id.counter_edit_save).performClick();
        assertTrue(edit.isFinishing());
        refreshList();
        assertEquals("Espresso", text(row(list, "Espresso"), R.id.element_counter_name));
        // Renaming changes the existing counter, so the old name no longer exists.
        assertNull(counter("Coffee"));
    }

    @Test
    public void backWithUnsavedChangeAsksSaveDiscardOrKeepEditing() {
        // Unchanged: back just leaves.
        CounterEditActivity edit = openEdit("Coffee");
        // With nothing changed, back finishes straight away without a dialog.
        back(edit);
        assertTrue(edit.isFinishing());

        edit = openEdit("Coffee");
        ((EditText) edit.findViewById(R.id.counter_edit_name)).setText("Latte");
        back(edit);
        // Neutral keeps the screen open; pressing back again brings the dialog back up.
        CounterListTest.clickDialog(DialogInterface.BUTTON_NEUTRAL); // keep editing
        assertFalse(edit.isFinishing());
        back(edit);
        CounterListTest.clickDialog(DialogInterface.BUTTON_NEGATIVE); // discard
        assertTrue(edit.isFinishing());
        assertNull(counter("Latte"));

        edit = openEdit("Coffee");
        ((EditText) edit.findViewById(R.id.counter_edit_name)).setText("Mocha");
        back(edit);
        CounterListTest.clickDialog(DialogInterface.BUTTON_POSITIVE); // save and exit
        assertTrue(edit.isFinishing());
        refreshList();
        assertEquals("Mocha", text(row(list, "Mocha"), R.id.element_counter_name));
    }

    @Test
    public void deleteRemovesCounterAndItsOccurrences() {
        // One occurrence each for Coffee and Watering, so the occurrences left after the delete
        // can be told apart.
        row(list, "Coffee").findViewById(R.id.element_counter_button_increment).performClick();
        row(list, "Watering").findViewById(R.id.element_counter_button_increment).performClick();
        int coffee = counter("Coffee").getId();

        CounterEditActivity edit = openEdit("Coffee");
        edit.findViewById(R.id.counter_edit_delete).performClick();
        CounterListTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals("Counter deleted", ShadowToast.getTextOfLatestToast());

        refreshList();
        assertNull(row(list, "Coffee"));
        List<OccurrenceBO> left = DataAccessLogic.getOccurrenceListForBackup(ctx);
        assertEquals(1, left.size());
        // The single occurrence left is Watering's, so deleting a counter also deletes its
        // occurrences.
        assertFalse(left.get(0).getCounterId() == coffee);
    }

    @Test
    public void colorPickerOkSetsColourAndCancelLeavesIt() {
        CounterEditActivity edit = openEdit("Coffee");
        TextView background = edit.findViewById(R.id.counter_edit_color_background);
        assertEquals("#9e754e17", background.getText().toString());

        // Cancel must leave both the hex text and the drawn colour unchanged.
        pickColor(edit, R.id.counter_edit_color_background, new int[]{255, 16, 32, 48}, "Cancel");
        assertEquals("#9e754e17", background.getText().toString());
        assertEquals(0x9e754e17, ((ColorDrawable) background.getBackground()).getColor());

        pickColor(edit, R.id.counter_edit_color_background, new int[]{255, 16, 32, 48}, "OK");
        // 255, 16, 32, 48 become ff, 10, 20, 30 in hex.
        assertEquals("#ff102030", background.getText().toString());
        assertEquals(0xff102030, ((ColorDrawable) background.getBackground()).getColor());
        edit.findViewById(R.id.counter_edit_save).performClick();
        // The chosen colour is only stored once the counter is saved.
        assertEquals("#ff102030", counter("Coffee").getColorBackground());
    }

    @Test
    public void counterParsingKeepsColoursValidAndRoundTrips() throws Exception {
        // The decrement field is a string here; "1" turns decrementing on, and the status "N"
        // marks the counter inactive.
        JSONObject json = new JSONObject()
                .put("_counter_id", 7).put("_status", "N").put("_name", "Run").put("_increment", 10)
                .put("_decrement", "1").put("_icon", "run")
                .put("_color_background", "not a colour").put("_color_tint", "#0");
        CounterBO counterBO = new CounterBO(json);
        assertFalse(counterBO.isActive());
        assertTrue(counterBO.shallDecrement());
        // A bad colour falls back to the default; "#0" is read as black but kept as written.
        assertEquals("#90a4ae", counterBO.getColorBackground());
        assertEquals(0xff90a4ae, counterBO.getColorBackgroundInt());
        assertEquals("#0", counterBO.getColorTint());
        assertEquals(0xff000000, counterBO.getColorTintInt());

        // Writing the counter to JSON and reading it back must give an equal counter.
        CounterBO copy = new CounterBO(counterBO.getJSONObject());
        assertTrue(copy.equals(counterBO));
        // Colours from ints are written as 8 hex digits, alpha first.
        copy.setColorBackground(0x00ff00ff);
        // A zero alpha byte stays in the text as "00" rather than being dropped.
        assertEquals("#00ff00ff", copy.getColorBackground());
        assertFalse(copy.equals(counterBO));
        // Any decrement other than "1", here "2", turns decrementing off.
        copy.setDecrement("2");
        assertFalse(copy.shallDecrement());
    }
}
