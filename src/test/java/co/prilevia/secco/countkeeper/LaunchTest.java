/*
 * Launches CounterListActivity with the launcher's MAIN intent, lays out its list, and flattens
 * each row into its visible, non-empty texts joined with " | ". The screen title and each row are
 * printed to standard output. The test then checks that a first start shows exactly the two seeded
 * counters, Coffee first, each row's text including "+1".
 */
package co.prilevia.secco.countkeeper;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The start: CounterListActivity launched as the launcher does, printing what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        // Only the statics are reset here; the first launch itself is expected to create the
        // default counters.
        TestSupport.resetStatics();
    }

    /** Launches the list as the launcher would and returns the texts of each row. */
    static List<String> launchAndPrint() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(TestSupport.context(), CounterListActivity.class.getName());
        ActivityController<CounterListActivity> controller =
                Robolectric.buildActivity(CounterListActivity.class, intent).setup();
        CounterListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.counter_list);
        // Measuring and laying out at exactly 1080 wide and at most 4000 tall gives the list real
        // dimensions before its rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        System.out.println("Screen: " + activity.getTitle());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // A null convertView makes every row a newly built and bound view.
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            String row = String.join(" | ", texts);
            System.out.println("Row " + (i + 1) + ": " + row);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Walks the tree depth-first in child order; an invisible view skips its whole subtree and
     * empty texts are dropped, so a row string holds only what is on screen.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void firstLaunchShowsTheTwoDefaultCounters() {
        List<String> rows = launchAndPrint();
        assertEquals(2, rows.size());
        // Row order follows the default ordering, which puts Coffee before Watering.
        assertEquals(true, rows.get(0).startsWith("Coffee") && rows.get(0).contains("+1"));
        assertEquals(true, rows.get(1).startsWith("Watering") && rows.get(1).contains("+1"));
    }
}
