package co.prilevia.secco.countkeeper;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.utils.DesignUtils;
import co.prilevia.secco.countkeeper.utils.PreferencesInterface;

/**
 * Charts of one counter: one page per chart type, then the occurrence list. Opens on the page
 * chosen in the settings.
 */
public class ChartActivity extends AppCompatActivity {

    private static final String CLASS_NAME = "ChartActivity ";
    private int counterID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DesignUtils.setUserTheme(this);
        super.onCreate(savedInstanceState);
        EdgeToEdgeUtils.beforeSetContentView(this);
        setContentView(R.layout.activity_chart);
        EdgeToEdgeUtils.afterSetContentView(this);

        new AdUtils(this, findViewById(R.id.adContainerView));

        counterID = getIntent().getIntExtra(Constants.ARG_COUNTER_ID, -1);
        CounterBO counterBO = DataAccessLogic.getCounterBOByID(this, counterID);
        Log.d("CountKeeper", CLASS_NAME + "onCreate counterID " + counterID);
        setTitle(counterBO.getName());

        ViewPager2 viewPager = findViewById(R.id.chart_pager);
        viewPager.setAdapter(new ChartPagerAdapter());
        // The start-with codes are the page indexes, i.e. the DataAccessLogic chart types.
        int startWith = PreferencesInterface.getChartStartWith(this);
        Log.d("CountKeeper", CLASS_NAME + "onCreate startWith " + startWith);
        viewPager.setCurrentItem(startWith, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ChartPagerAdapter extends FragmentStateAdapter {

        ChartPagerAdapter() {
            super(ChartActivity.this);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Log.d("CountKeeper", CLASS_NAME + "createFragment " + position);
            Bundle args = new Bundle();
            args.putInt(Constants.ARG_COUNTER_ID, counterID);
            Fragment fragment;
            if (position == DataAccessLogic.CHART_LIST) {
                fragment = new ChartListFragment();
            } else {
                args.putInt(ChartFragment.ARG_CHART_TYPE, position);
                fragment = new ChartFragment();
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return DataAccessLogic.CHART_NUMBER;
        }
    }
}
