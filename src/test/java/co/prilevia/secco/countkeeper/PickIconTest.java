/*
 * Follows the icon flow from the list: Coffee's edit button opens CounterEditActivity, and its
 * icon opens PickIconActivity for a result. Each recorded intent is carried by hand into the next
 * Robolectric activity, and the picker's result is handed back the same way. The test checks that
 * the grid shows every icon in Coffee's background colour, that search intents filter by name
 * while the close button restores the full grid, and that the chosen name reaches the edit screen
 * and is saved.
 */
package co.prilevia.secco.countkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;

/** The icon picker, opened from the edit screen of Coffee. */
@RunWith(RobolectricTestRunner.class)
public class PickIconTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each cell's content description is the icon name the search assertions compare
            // against.
            labels.add(adapter.getView(i, null, grid).getContentDescription().toString());
        }
        return labels;
    }

    /**
     * Depth-first search that returns the first SearchView found, or null when the tree has none.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickerShowsFiltersAndReturnsTheChosenIcon() {
        CounterListActivity list = Robolectric.buildActivity(CounterListActivity.class).setup().get();
        CounterListTest.row(list, "Coffee").findViewById(R.id.element_counter_button_edit).performClick();
        CounterEditActivity edit = Robolectric.buildActivity(CounterEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Reads the counter the edit screen was opened for; the id is 0 if the extra is absent.
        CounterBO coffee = DataAccessLogic.getCounterBOByID(edit, edit.getIntent().getIntExtra("ARG_COUNTER_ID", 0));

        edit.findViewById(R.id.counter_edit_icon).performClick();
        // The picker is started for a result, so its intent comes from the for-result queue and is
        // reused below as the request when the result is delivered.
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ActivityController<PickIconActivity> controller =
                Robolectric.buildActivity(PickIconActivity.class, pickIntent).setup();
        PickIconActivity picker = controller.get();
        // Work posted during setup must run before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = picker.findViewById(R.id.iconGrid);

        // Every icon (126 names, each with a drawable), drawn in the counter's colours.
        assertEquals(126, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ImageView icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.counter_icon);
            assertNotNull(icon.getDrawable());
            // Each cell's background must equal Coffee's background colour, checked by casting to
            // ColorDrawable.
            assertEquals(coffee.getColorBackgroundInt(), ((ColorDrawable) icon.getBackground()).getColor());
        }

        // newIntent delivers the search as it would reach a running picker; "Car" matching
        // lowercase names shows the filter ignores case.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Car"));
        assertEquals(List.of("card", "carwash", "car"), labels(grid));

        SearchView searchView = findSearchView(picker.getWindow().getDecorView());
        assertNotNull(searchView);
        // Pressing the search view's close button clears the filter, bringing back all 126 icons.
        searchView.findViewById(R.id.search_close_btn).performClick();
        assertEquals(126, grid.getAdapter().getCount());

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "car"));
        // In the filtered order card, carwash, car, position 2 is "car".
        grid.getAdapter().getView(2, null, grid).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("car", result.getStringExtra("ARG_CHOSEN_ICON"));

        // Handing the result back with the original request intent is what updates the edit
        // screen's icon.
        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, result);
        ImageView editIcon = edit.findViewById(R.id.counter_edit_icon);
        assertEquals(R.drawable.ic_car_80, shadowOf(editIcon.getDrawable()).getCreatedFromResId());
        // The choice is written only when the edit screen is saved.
        edit.findViewById(R.id.counter_edit_save).performClick();
        assertEquals("car", DataAccessLogic.getCounterBOByID(edit, coffee.getId()).getIcon());
    }
}
