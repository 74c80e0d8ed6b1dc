/*
 * Shows the user's counters as a list whose rows offer increment, optional decrement, reset, edit
 * and chart actions, plus statistics sections that preferences switch on or off. onCreate applies
 * the theme, wires back handling, reminders, widget refresh, ads, the add button and two
 * activity-result launchers. onResume and both launcher callbacks reload the list through
 * CounterAdapter.refreshData. Row buttons call increment or decrement, which store an occurrence
 * through DataAccessLogic and rebind the rows so getView recomputes each row's statistics. Back
 * exits only on a second press within two seconds, unless the activity was opened with the
 * PRESSED_HOME extra.
 */
package co.prilevia.secco.countkeeper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.prilevia.secco.commons.AdUtils;
import co.prilevia.secco.commons.EdgeToEdgeUtils;
import co.prilevia.secco.commons.NotificationCheck;
import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceStatisticsBO;
import co.prilevia.secco.countkeeper.reminder.AlarmUtils;
import co.prilevia.secco.countkeeper.utils.DesignUtils;
import co.prilevia.secco.countkeeper.utils.IconUtils;
import co.prilevia.secco.countkeeper.utils.PreferencesInterface;
import co.prilevia.secco.countkeeper.widget.WidgetScheduledRefreshUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CounterListActivity extends AppCompatActivity
{
	@SuppressWarnings("All")
	private static final String CLASS_NAME = "CounterListActivity ";
	//
	private CounterAdapter counterAdapter;
	/**
	 * Set by the first back press and cleared by a delayed runnable two seconds later; a back
	 * press while it is true finishes the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Read once from the creating intent's PRESSED_HOME extra; onNewIntent does not update it, and
	 * when true a single back press finishes the activity.
	 */
	private boolean fromHomeButton = false;
	private NotificationCheck notificationCheck;
	//
	private ActivityResultLauncher<Intent> backupActivityLauncher;
	/**
	 * Both launchers are registered inside onCreate because the Activity Result API requires
	 * registration before the activity is started; registering later throws.
	 */
	private ActivityResultLauncher<Intent> settingsActivityLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// use it.
		DesignUtils.setUserTheme(this);
		super.onCreate(savedInstanceState);
		// The two edge-to-edge calls bracket setContentView, and this order is kept.
		EdgeToEdgeUtils.beforeSetContentView(this);
		setContentView(R.layout.activity_counter_list);
		EdgeToEdgeUtils.afterSetContentView(this);

		// Bound to this activity's lifecycle and created enabled, so every back press is routed to
		// myOnBackPressed instead of the default finish.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				myOnBackPressed();
			}
		});

		if (Utils.isProInstalled(this)) {
			this.setTitle(R.string.pro_app_name);
		}

		AlarmUtils.mainActivityOnCreate(this);
		WidgetScheduledRefreshUtils.mainActivityOnCreate(this);
		Utils.rateThisApp(this);
		new AdUtils(this, findViewById(R.id.adContainerView));

		final ListView lv = findViewById(R.id.counter_list);
		// When the adapter reports zero counters, the no_data view is shown in place of the list.
		lv.setEmptyView(findViewById(R.id.no_data));
		// The adapter loads its counter list in its constructor; onResume reloads it again right
		// after.
		counterAdapter = new CounterAdapter();
		lv.setAdapter(counterAdapter);

		findViewById(R.id.add_counter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (DataAccessLogic.canInsertCounter(CounterListActivity.this)) {
					// NEW_COUNTER is passed in place of a counter ID. This only happens when
					// canInsertCounter allows another counter; otherwise the pro toast is shown.
					openEdit(CounterBO.NEW_COUNTER);
				}
				else {
					Toast.makeText(CounterListActivity.this, R.string.pro_version_add_counter, Toast.LENGTH_LONG).show();
				}
			}
		});

		Intent i = getIntent();
		if (i != null) {
			fromHomeButton = i.getBooleanExtra("PRESSED_HOME", false);
		}

		// Its onResume is forwarded from this activity's onResume.
		notificationCheck = new NotificationCheck(CounterListActivity.this, findViewById(R.id.notificationsAreOffInfo));

		// RESULT_OK from BackupActivity means data was restored or imported, so DataAccessLogic's
		// counter data is refreshed before the adapter reloads its list; other results leave the
		// list as it is.
		backupActivityLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == RESULT_OK) {
						Log.d("CountKeeper", "CounterListActivity backupActivityLauncher RESULT_OK from BackupActivity after restore or import");
						DataAccessLogic.refreshCounterData(CounterListActivity.this);
						counterAdapter.refreshData();
					}
					else {
						Log.d("CountKeeper", "CounterListActivity backupActivityLauncher RESULT_KO from BackupActivity after export or backup");
					}
				});

		// RESULT_OK from settings means the theme changed, and recreate runs onCreate again so
		// setUserTheme applies it; any other result may still have changed the ordering, so the
		// data is reloaded.
		settingsActivityLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == RESULT_OK) {
						Log.d("CountKeeper", "CounterListActivity settingsActivityLauncher RESULT_OK THEME CHANGED");
						recreate();
					}
					else {
						Log.d("CountKeeper", "CounterListActivity settingsActivityLauncher RESULT_KO, could change the ordering");
						DataAccessLogic.refreshCounterData(CounterListActivity.this);
						counterAdapter.refreshData();
					}
				});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("CountKeeper", "CounterListActivity onResume");
		// Reloading on every resume makes counters created or edited in CounterEditActivity appear
		// when the user returns here.
		counterAdapter.refreshData();
		notificationCheck.onResume();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        Log.d("CountKeeper", "CounterListActivity onNewIntent");
		super.onNewIntent(intent);
        // The new intent is only handed to Utils.recheckPro; it does not replace getIntent or
        // change fromHomeButton.
        Utils.recheckPro(this, intent);
    }

	/**
	 * The counter ID travels as ARG_COUNTER_ID; CounterBO.NEW_COUNTER takes the place of an ID for
	 * a new counter.
	 */
	private void openEdit(int counterID)
	{
		Log.d("CountKeeper", "CounterListActivity openEdit counterID " + counterID);
		Intent intent = new Intent(this, CounterEditActivity.class);
		intent.putExtra("ARG_COUNTER_ID", counterID);
		startActivity(intent);
	}

	/**
	 * Stores one occurrence whose value is the counter's configured step. notifyDataSetChanged
	 * rebinds the visible rows, which rebuild OccurrenceStatisticsBO and so show updated totals
	 * without reloading the counter list.
	 */
	private void increment(CounterBO counterBO)
	{
		Log.d("CountKeeper", "CounterListActivity increment counterID " + counterBO.toString());
		DataAccessLogic.saveOccurrence(this, new OccurrenceBO(counterBO.getId(), counterBO.getIncrement()), counterBO.getName());
		counterAdapter.notifyDataSetChanged();
	}

	private void decrement(CounterBO counterBO)
	{
		Log.d("CountKeeper", "CounterListActivity decrement counterID " + counterBO.toString());
		// The same step is stored negated, so a counter with increment 5 records an occurrence of
		// -5.
		DataAccessLogic.saveOccurrence(this, new OccurrenceBO(counterBO.getId(), -counterBO.getIncrement()), counterBO.getName());
		counterAdapter.notifyDataSetChanged();
	}

	private void openChart(int counterID)
	{
		Log.d("CountKeeper", "CounterListActivity openChart counterID " + counterID);
		Intent intent = new Intent(this, ChartActivity.class);
		intent.putExtra("ARG_COUNTER_ID", counterID);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The menu_pro item is hidden once the pro app is installed.
		if (Utils.isProInstalled(this)) {
			Log.d("CountKeeper", "CounterListActivity onCreateOptionsMenu menu_pro.setVisible(true)");
			menu.findItem(R.id.menu_pro).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Settings start through the launcher so that its result can trigger recreate or a reload.
		if(item.getItemId() == R.id.menu_settings) {
			Intent intent = new Intent(CounterListActivity.this, PreferencesActivity.class);
	        settingsActivityLauncher.launch(intent);
		}
		else if(item.getItemId() == R.id.menu_about) {
			Intent intent = new Intent(CounterListActivity.this, AboutActivity.class);
            startActivity(intent);
		}
		else if(item.getItemId() == R.id.menu_backup) {
			// Backup opens only with the pro app; otherwise a toast is shown.
			if (Utils.isProInstalled(CounterListActivity.this)) {
				Intent intent = new Intent(CounterListActivity.this, BackupActivity.class);
		        backupActivityLauncher.launch(intent);
			}
			else {
				Toast.makeText(this, R.string.toast_get_pro_to_backup, Toast.LENGTH_SHORT).show();
			}
		}
		else if(item.getItemId() == R.id.menu_pro) {
			Utils.showGetProDialog(this);
		}
		// Returns true for every item, recognised or not.
		return true;
    }

	/**
	 * Handles a back press: it finishes at once when the activity came from the home button or
	 * when a press already happened within the last two seconds; otherwise it arms the flag and
	 * shows a toast.
	 */
	public void myOnBackPressed()
	{
		Log.d("CountKeeper", "CounterListActivity myOnBackPressed");
		if (fromHomeButton) {
			finish();
			return;
		}
		if (doubleBackToExitPressedOnce) {
			finish();
			return;
		}
	    this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, R.string.click_back_again_to_exit, Toast.LENGTH_SHORT).show();
	    // The Handler posts to the current thread's looper, the main thread here. Trace: a press
	    // at 0 s shows the toast, a press at 1.5 s finishes, but a press at 2.5 s shows the toast
	    // again.
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	doubleBackToExitPressedOnce = false;
	        }
	      }, 2000);
	}

	/**
	 * Holds a list from getCountersToShow that only refreshData replaces; rows bind directly from
	 * it, and item IDs are list positions, not counter IDs.
	 */
	private class CounterAdapter extends BaseAdapter
    {
		private final LayoutInflater mInflater;
		private ArrayList<CounterBO> counterArrayList;

		CounterAdapter()
		{
			super();
			// The inflater comes from the enclosing activity, so it uses the activity's theme.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			counterArrayList = DataAccessLogic.getCountersToShow(CounterListActivity.this);
		}

		@Override
		public int getCount() {
			return counterArrayList.size();
		}

		//Elements data rows
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Every listener, text and visibility is set on each bind because a recycled row still
			// carries the values of the counter it showed before.
			final CounterBO counterBO = getItem(position);  //get the CounterBO for each CounterBO element
			View rowView;
			if (convertView == null) {
				// New view, structure created
				rowView = mInflater.inflate(R.layout.list_element_counter, parent, false);  //To have an instance of individual Views. This will also allow setting layout_height and layout_width for the views correctly
			} else {
				// Row that we already have and is now dismissed/recycled
				rowView = convertView;    //Recycled View
			}

			Log.v("CountKeeper", "CounterListActivity getView " + position + " " + counterBO.toString());

			rowView.findViewById(R.id.element_counter_button_charts).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					openChart(counterBO.getId());
				}
			});

			IconUtils.setIconAndColorsToImageView(rowView.findViewById(R.id.element_counter_icon),
			                                      counterBO.getIconDrawable(CounterListActivity.this),
			                                      counterBO.getColorBackgroundInt(),
			                                      counterBO.getColorTintInt());

			// Inactive counters show their name wrapped in the list_element_counter_name_inactive
			// format.
			if (counterBO.isActive()) {
				((TextView) rowView.findViewById(R.id.element_counter_name)).setText(counterBO.getName());
			} else {
				((TextView) rowView.findViewById(R.id.element_counter_name)).setText(getString(R.string.list_element_counter_name_inactive, counterBO.getName()));
			}
			rowView.findViewById(R.id.element_counter_button_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					openEdit(counterBO.getId());
				}
			});

			// Preferences are read on every bind, so a change shows up at the next rebind without
			// extra handling.
			final boolean areTotalsToBeShown = PreferencesInterface.getShowTotalsForCounters(CounterListActivity.this);
			final boolean areAveragesToBeShown = PreferencesInterface.getShowAveragesForCounters(CounterListActivity.this);
			final boolean isResetButtonToBeShown = PreferencesInterface.getShowResetButtonForCounters(CounterListActivity.this);
			final boolean arePercentagesToBeShown = PreferencesInterface.getShowPercentagesForCounters(CounterListActivity.this);
			// shallDecrement decides both the decrement button with its spacer and whether the
			// percentages section may appear.
			final boolean counterShallDecrement = counterBO.shallDecrement();

			if (counterShallDecrement) {
				final TextView view = rowView.findViewById(R.id.element_counter_button_decrement);
				view.setText(getString(R.string.decrement_button, counterBO.getIncrement()));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						decrement(counterBO);
					}
				});
				view.setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.element_counter_space_decrement).setVisibility(View.VISIBLE);
			} else {
				rowView.findViewById(R.id.element_counter_button_decrement).setVisibility(View.GONE);
				rowView.findViewById(R.id.element_counter_space_decrement).setVisibility(View.GONE);
			}

			// This variable is reused for the reset button below.
			TextView view = rowView.findViewById(R.id.element_counter_button_increment);
			view.setText(getString(R.string.increment_button, counterBO.getIncrement()));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					increment(counterBO);
				}
			});

			if (isResetButtonToBeShown) {
				view = rowView.findViewById(R.id.element_counter_button_reset);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						showResetDialog(counterBO.getId());
					}
				});
				view.setVisibility(View.VISIBLE);
			} else {
				rowView.findViewById(R.id.element_counter_button_reset).setVisibility(View.GONE);
			}

			// Statistics are computed afresh for each bound row, so each bind builds a new object
			// from the counter's occurrences.
			final OccurrenceStatisticsBO occurrenceStatisticsBO = new OccurrenceStatisticsBO(CounterListActivity.this, counterBO);

			//Totals section
			((TextView) rowView.findViewById(R.id.element_counter_1d)).setText(String.format(Locale.getDefault(),"%d", occurrenceStatisticsBO.getOccurrences1dPlusMinus()));
			((TextView) rowView.findViewById(R.id.element_counter_1w)).setText(String.format(Locale.getDefault(),"%d", occurrenceStatisticsBO.getOccurrences1wPlusMinus()));
			((TextView) rowView.findViewById(R.id.element_counter_1m)).setText(String.format(Locale.getDefault(),"%d", occurrenceStatisticsBO.getOccurrences1mPlusMinus()));
			((TextView) rowView.findViewById(R.id.element_counter_all)).setText(String.format(Locale.getDefault(),"%d", occurrenceStatisticsBO.getOccurrencesAllPlusMinus()));

			//Averages section
			((TextView) rowView.findViewById(R.id.element_counter_1w_avg)).setText(occurrenceStatisticsBO.getOccurrenceDailyAverageLastWeek());
			((TextView) rowView.findViewById(R.id.element_counter_1m_avg)).setText(occurrenceStatisticsBO.getOccurrenceDailyAverageLastMonth());
			((TextView) rowView.findViewById(R.id.element_counter_all_avg)).setText(occurrenceStatisticsBO.getOccurrenceDailyAverageAllTime());

			//Percentages section
			((TextView) rowView.findViewById(R.id.element_counter_1d_percentages)).setText(getString(R.string.list_element_counter_perc, occurrenceStatisticsBO.getOccurrences1dPercentage()));
			((TextView) rowView.findViewById(R.id.element_counter_1w_percentages)).setText(getString(R.string.list_element_counter_perc, occurrenceStatisticsBO.getOccurrences1wPercentage()));
			((TextView) rowView.findViewById(R.id.element_counter_1m_percentages)).setText(getString(R.string.list_element_counter_perc, occurrenceStatisticsBO.getOccurrences1mPercentage()));
			((TextView) rowView.findViewById(R.id.element_counter_all_percentages)).setText(getString(R.string.list_element_counter_perc, occurrenceStatisticsBO.getOccurrencesAllPercentage()));

            // The footer appears only on the last row and only with at least three rows: with 3
            // counters, position 2 is last and at least 2, so it shows; with 2 counters the last
            // position is 1, so it stays hidden.
            if (position +1 == getCount() && position >= 2) {
                rowView.findViewById(R.id.lastFooter).setVisibility(View.VISIBLE);
            } else {
                rowView.findViewById(R.id.lastFooter).setVisibility(View.GONE);
            }

			//Preferences
			if (areTotalsToBeShown) {
				rowView.findViewById(R.id.element_counter_totals).setVisibility(View.VISIBLE);
			} else {
				rowView.findViewById(R.id.element_counter_totals).setVisibility(View.GONE);
			}
			if (areAveragesToBeShown) {
				rowView.findViewById(R.id.element_counter_averages).setVisibility(View.VISIBLE);
			} else {
				rowView.findViewById(R.id.element_counter_averages).setVisibility(View.GONE);
			}
			// Percentages need both the preference and a counter that decrements.
			if (arePercentagesToBeShown && counterShallDecrement) {
				rowView.findViewById(R.id.element_counter_percentages).setVisibility(View.VISIBLE);
			} else {
				rowView.findViewById(R.id.element_counter_percentages).setVisibility(View.GONE);
			}

			// The header is visible when at least one of the three sections above is visible,
			// using the same conditions.
			if (areTotalsToBeShown || areAveragesToBeShown || (arePercentagesToBeShown && counterShallDecrement)) {
				rowView.findViewById(R.id.element_counter_header).setVisibility(View.VISIBLE);
			} else {
				rowView.findViewById(R.id.element_counter_header).setVisibility(View.GONE);
			}

			return rowView;
		}

		/**
		 * Replaces the list with a fresh query instead of editing it, then redraws.
		 */
		void refreshData()
		{
			counterArrayList = DataAccessLogic.getCountersToShow(CounterListActivity.this);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// Positions are used as IDs, so an ID changes when the ordering changes.
			return position;
		}

		@Override
		public CounterBO getItem(int position) {
			return counterArrayList.get(position);
		}

		/**
		 * Asks for confirmation; yes deletes every occurrence of the counter and reloads the list,
		 * while no only closes the dialog.
		 */
		private void showResetDialog(final int counterID)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(CounterListActivity.this);
			builder.setTitle(R.string.counter_list_dialog_reset_title);
			builder.setMessage(R.string.counter_list_dialog_reset_message);
			builder.setPositiveButton(R.string.counter_edit_dialog_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					DataAccessLogic.deleteOccurrencesByCounterId(CounterListActivity.this, counterID);
					Toast.makeText(CounterListActivity.this, R.string.counter_list_dialog_reset_success, Toast.LENGTH_SHORT).show();
					refreshData();
				}
			});
			builder.setNegativeButton(R.string.counter_edit_dialog_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
    }
}
