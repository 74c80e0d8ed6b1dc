/*
 * Lists the stored occurrences of one counter, and each row offers edit and delete. A confirmed
 * delete removes the occurrence through DataAccessLogic. An edit opens DialogOccurrence, whose
 * callback onOccurrenceModify saves the change. In both cases the adapter reloads its whole list
 * and redraws. The counter comes from the ARG_COUNTER_ID argument and is looked up with the
 * context stored in onAttach.
 */
package co.prilevia.secco.countkeeper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;

import java.util.ArrayList;

public class ChartListFragment extends Fragment implements
		DialogOccurrence.OccurrenceDialogCallback {

	private static final String CLASS_NAME = "ChartListFragment ";
	private CounterBO counterBO;
	private Context context;
	private OccurrencesAdapter occurrencesAdapter;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_chart_occurrence_list,
				container, false);

		if (getArguments() != null) {
			int counterID = getArguments().getInt(Constants.ARG_COUNTER_ID);
			counterBO = DataAccessLogic.getCounterBOByID(context, counterID);
		} else {
			// No arguments means no counter, so no adapter is set and the list shows its empty
			// view.
			counterBO = null;
		}

		ListView occurrenceListView = rootView.findViewById(R.id.occurrence_list);
		View emptyView = rootView.findViewById(R.id.no_data);
		// The no_data view takes the list's place whenever the adapter is absent or reports zero
		// items.
		occurrenceListView.setEmptyView(emptyView);

		if (counterBO != null) {

			Log.d(Constants.TAG, CLASS_NAME + "onCreateView" + " " + counterBO);

			occurrencesAdapter = new OccurrencesAdapter();
			occurrenceListView.setAdapter(occurrencesAdapter);
		}

		return rootView;
	}

	/**
	 * Holds a snapshot of the counter's occurrences, which changes only through refreshData.
	 */
	private class OccurrencesAdapter extends BaseAdapter {
		private ArrayList<OccurrenceBO> occurrenceBOArrayList;
		private final LayoutInflater mInflater;

		OccurrencesAdapter() {
			Log.d(Constants.TAG, CLASS_NAME + "OccurrencesAdapter");

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Uses counterBO, so the adapter is created only after a counter was found.
			occurrenceBOArrayList = DataAccessLogic.getOccurrenceListToShow(context, counterBO.getId());
		}

		@Override
		public int getCount() {
			Log.v(Constants.TAG, CLASS_NAME + "getCount" + " " + occurrenceBOArrayList.size());
			return occurrenceBOArrayList.size();
		}

		@Override
		public OccurrenceBO getItem(int position) {
			Log.v(Constants.TAG, CLASS_NAME + "getItem " + position);
			return occurrenceBOArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.v(Constants.TAG, CLASS_NAME + "getItemId " + position);
			// The position serves as the ID, so an ID is not tied to an occurrence and shifts
			// after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final OccurrenceBO occurrenceBO = getItem(position);
			View vi = convertView;

			// Rows are recycled, so every text, listener and footer state below is set again on
			// each call.
			if (vi == null) {
				vi = mInflater.inflate(R.layout.list_element_chart_occurrence,
						parent, false);
			}

			Log.d(Constants.TAG, CLASS_NAME + "getView" + " " + position
					+ " OccurrenceDetailsBO " + occurrenceBO.toString());

			TextView titleTextView = vi.findViewById(R.id.element_occurrence_title);
			TextView dateTextView = vi.findViewById(R.id.element_occurrence_date);
			TextView valueTextView = vi.findViewById(R.id.element_occurrence_value);

			titleTextView.setText(counterBO.getName());
			dateTextView.setText(occurrenceBO.getDateTimeFormatted());
			valueTextView.setText(String.valueOf(occurrenceBO.getValue()));
			// The listeners capture this row's occurrenceBO, which is why it is final.
			vi.findViewById(R.id.element_occurrence_delete).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showDeleteDialog(occurrenceBO.getOccurrenceId());
							}
						});
			vi.findViewById(R.id.element_occurrence_edit).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new DialogOccurrence(context, occurrenceBO, ChartListFragment.this);
						}
					});

			// Only the last row shows the footer; for example, with 3 items position 2 shows it.
			// The GONE branch is needed because a recycled row may have been the last one before.
			if ((position + 1) == getCount()) {
				vi.findViewById(R.id.lastFooter).setVisibility(View.VISIBLE);
			} else {
				vi.findViewById(R.id.lastFooter).setVisibility(View.GONE);
			}

			return vi;
		}

		/**
		 * Runs the query again instead of editing the snapshot, then tells the ListView to redraw.
		 */
		void refreshData() {
			occurrenceBOArrayList = DataAccessLogic.getOccurrenceListToShow(context, counterBO.getId());
			notifyDataSetChanged();
		}
	}

	private void showDeleteDialog(final int occurrenceId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(R.string.occurrence_delete_dialog_title);

		alert.setPositiveButton(R.string.occurrence_delete_dialog_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The delete runs only on the positive button and is followed by a toast
						// and a reload, so the row disappears.
						DataAccessLogic.deleteOccurrenceById(context, occurrenceId);
						Toast.makeText(
								context,
								R.string.occurrence_delete_dialog_success,
								Toast.LENGTH_SHORT).show();
						occurrencesAdapter.refreshData();
					}
				});

		alert.setNegativeButton(R.string.occurrence_delete_dialog_no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		alert.show();
	}

	@Override
	public void onOccurrenceModify(OccurrenceBO occurrenceBO) {
		// Saves with the counter's name and reloads the list so the edited value shows.
		DataAccessLogic.saveOccurrence(context, occurrenceBO,
				counterBO.getName());
		occurrencesAdapter.refreshData();
	}
}
