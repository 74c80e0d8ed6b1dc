/*
 * Shows one counter's aggregated occurrence data as a column chart, with one column per
 * AggregatedBO, and shows a toast with the date and count of a tapped column. onAttach stores the
 * context and reads three display preferences before onCreateView looks up the counter and its
 * data, so the lookups and showChart depend on that order. showChart builds the chart model once
 * per view. prepareDataAnimation then sets each column's animation target, the X-axis date labels
 * and the Y-axis, all from the same list by index. onValueSelected relies on that same index match
 * between columns and arrayList.
 */
package co.prilevia.secco.countkeeper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.prilevia.secco.countkeeper.datamodel.AggregatedBO;
import co.prilevia.secco.countkeeper.datamodel.CounterBO;
import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.utils.PreferencesInterface;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class ChartFragment extends Fragment implements ColumnChartOnValueSelectListener {

	private static final String CLASS_NAME = "ChartFragment ";
	/**
	 * Bundle key for the chart type; its int value is matched against the DataAccessLogic CHART_
	 * constants in both switches below.
	 */
	static final String ARG_CHART_TYPE = "CHART_TYPE";
	private ColumnChartView chart;
	private CounterBO counterBO = null;
	private int chartType;

	/**
	 * Chart model built by showChart; it stays set while the view lives so showChart can reuse it,
	 * and onDestroyView clears it.
	 */
	private ColumnChartData data;
	/**
	 * Aggregated rows for the chart; index i here is column i in data, and the axis labels,
	 * animation targets and tap handling all depend on that.
	 */
	private ArrayList<AggregatedBO> arrayList;
	private Context context;
	private boolean hasAxis;
	private boolean hasAxisLabels;
	private boolean hasValueLabels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int counterID = 0;

		// Without arguments chartType stays 0 and counterBO and arrayList stay unset. Both lookups
		// use the context stored in onAttach, which runs before this method.
		if (getArguments() != null) {
			chartType = getArguments().getInt(ARG_CHART_TYPE);
			counterID = getArguments().getInt(Constants.ARG_COUNTER_ID);
			counterBO = DataAccessLogic.getCounterBOByID(context, counterID);
			arrayList = DataAccessLogic.getData(context, chartType, counterID);
		}

		Log.d(Constants.TAG, CLASS_NAME + "onCreateView" + " chartType "
				+ chartType + " counterID " + counterID);

		View rootView = inflater.inflate(R.layout.fragment_chart, container,
				false);

		chart = rootView.findViewById(R.id.chart);
		// Registers this fragment so taps on a column reach onValueSelected.
		chart.setOnValueTouchListener(this);

		showChart();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(Constants.TAG, CLASS_NAME + "onDestroyView" + " chartType " + chartType);
		// showChart only hands the model to the chart when data is null, so without this a
		// recreated view would get a chart with no data.
		data = null;
	}

	private void showChart() {

		Log.d(Constants.TAG, CLASS_NAME + "showChart" + " counterID " + counterBO.getId());

		// Columns are built only once per view; later calls only rerun the animation setup.
		if (data == null) {

			Log.d(Constants.TAG, CLASS_NAME + "showChart" + " data was null");

			List<Column> columns = new ArrayList<>();

			for (int i = 0; i < arrayList.size(); i++) {

				List<SubcolumnValue> values = new ArrayList<>();
				// Each column holds a single subcolumn whose value is the entry's
				// getOccurrencesPlusMinus, drawn in the counter's background color.
				values.add(new SubcolumnValue(arrayList.get(i)
						.getOccurrencesPlusMinus(), counterBO
						.getColorBackgroundInt()));

				Column column = new Column(values);
				column.setHasLabels(hasValueLabels);
				// With value labels on, every column shows its label; with them off, only the
				// selected column does.
				column.setHasLabelsOnlyForSelected(!hasValueLabels);
				columns.add(column);
			}

			data = new ColumnChartData(columns);
			chart.setColumnChartData(data);
		}

		prepareDataAnimation();
		chart.startDataAnimation();
	}

	private void prepareDataAnimation() {

		Log.d(Constants.TAG, CLASS_NAME + "prepareDataAnimation");
		Log.d(Constants.TAG, CLASS_NAME + "prepareDataAnimation" + " arrayList.size() " + arrayList.size());

		// Modify data targets
		List<AxisValue> axisValues = new ArrayList<>();

		Log.d(Constants.TAG, CLASS_NAME + "prepareDataAnimation" + " data.getColumns().size() " + data.getColumns().size());
		Log.d(Constants.TAG, CLASS_NAME + "prepareDataAnimation" + " data.getColumns().get(0).getValues().size() " + data.getColumns().get(0).getValues().size());

		int i = 0;

		// i walks the columns and arrayList together; a chartType outside the four cases adds no X
		// label for that column.
		for (Column column : data.getColumns()) {
			Log.v(Constants.TAG, CLASS_NAME + "prepareDataAnimation" + " i " + i);
			SubcolumnValue value = column.getValues().get(0);

			Log.v(Constants.TAG, CLASS_NAME + "prepareDataAnimation" + " i " + i + " column.getValues().size() " + column.getValues().size());

			// Only the all time by month chart is month based
			switch (chartType) {
				case DataAccessLogic.CHART_LAST_WEEK:
				case DataAccessLogic.CHART_LAST_MONTH:
				case DataAccessLogic.CHART_ALL_TIME_BY_DAY:
					axisValues.add(new AxisValue(i).setLabel(DataAccessLogic
							.getDateShortFormat(arrayList.get(i).getDayInt())));
					break;

				case DataAccessLogic.CHART_ALL_TIME_BY_MONTH:
					axisValues.add(new AxisValue(i).setLabel(DataAccessLogic
							.getDateMonthYearFormat(arrayList.get(i)
									.getDayInt())));
					break;
			}

			// The target is the same value the column was built with, so startDataAnimation moves
			// the bars to the current data.
			value.setTarget(arrayList.get(i).getOccurrencesPlusMinus());

			column.setHasLabels(hasValueLabels);
			column.setHasLabelsOnlyForSelected(!hasValueLabels);

			i++;
		}

		if (hasAxis) {
			Log.d(Constants.TAG, CLASS_NAME + "prepareDataAnimation with axis");

			TypedValue typedValue = new TypedValue();
			// chartTextColor is read from the current theme so that axis text and lines follow it;
			// typedValue.data holds the resolved color int.
			context.getTheme().resolveAttribute(R.attr.chartTextColor,
					typedValue, true);

			int chartTextColor = typedValue.data;

			Axis axisX = new Axis();
			axisX.setValues(axisValues);
			axisX.setTextColor(chartTextColor);
			axisX.setLineColor(chartTextColor);
			axisX.setMaxLabelChars(6);

			Axis axisY = new Axis().setHasLines(true);
			axisY.setTextColor(chartTextColor);
			axisY.setLineColor(chartTextColor);

			if (hasAxisLabels) {
				Log.d(Constants.TAG, CLASS_NAME + "prepareDataAnimation with axis labels");

				axisX.setName(getString(R.string.chart_x_axis));
				axisY.setName(getString(R.string.chart_y_axis_occurrences));
			}

			List<AxisValue> yAxisValues = new ArrayList<>();

			// One labelled Y value for each integer from the min to the max, both inclusive. For
			// example, -2 and 3 give six labels from "-2" to "3", and a min above the max gives
			// none.
			for (int l = DataAccessLogic.getMaxOccurrencesMinus(); l <= DataAccessLogic.getMaxOccurrences(); l++) {
				yAxisValues.add(new AxisValue(l).setLabel(l + ""));
			}

			axisY.setValues(yAxisValues);

			data.setAxisXBottom(axisX);
			data.setAxisYLeft(axisY);

		} else {
			// The model is reused across calls, so both axes are cleared here to remove any set on
			// an earlier call.
			data.setAxisXBottom(null);
			data.setAxisYLeft(null);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// The preferences are read once per attach, so a change shows only after the fragment
		// attaches again.
		hasValueLabels = PreferencesInterface.getPreferenceHasValueLabels(context);
		hasAxisLabels = PreferencesInterface.getPreferenceHasAxisLabels(context);
		hasAxis = PreferencesInterface.getPreferenceHasAxis(context);

		Log.i(Constants.TAG, CLASS_NAME + "onAttach" + " hasValueLabels "
				+ hasValueLabels + " hasAxisLabels " + hasAxisLabels
				+ " hasAxis " + hasAxis);
	}

	@Override
	public void onValueSelected(int columnIndex, int subColumnIndex,
								SubcolumnValue value) {

		Log.d(Constants.TAG, CLASS_NAME + "onValueSelected" + " columnIndex " + columnIndex + " subColumnIndex " + subColumnIndex);

		// For other chart types, the toast shows an empty date.
		String selectedDate = "";

		switch (chartType) {

			case DataAccessLogic.CHART_LAST_WEEK:
			case DataAccessLogic.CHART_LAST_MONTH:
			case DataAccessLogic.CHART_ALL_TIME_BY_DAY:
				// columnIndex indexes arrayList directly because the columns were built from it in
				// order.
				selectedDate = DataAccessLogic.getDateShortFormat(arrayList.get(columnIndex)
						.getDayInt());
				break;

			case DataAccessLogic.CHART_ALL_TIME_BY_MONTH:
				selectedDate = DataAccessLogic.getDateMonthYearFormat(arrayList.get(columnIndex)
						.getDayInt());
				break;
		}

		// The plural form and the count shown both follow getOccurrencesPlusMinus, the column's
		// value. The format arguments are the date first, then that count.
		String message = context.getResources().getQuantityString(R.plurals.chart_on_click,
				arrayList.get(columnIndex).getOccurrencesPlusMinus(),
				selectedDate,
				arrayList.get(columnIndex).getOccurrencesPlusMinus());

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onValueDeselected() {
		// Deselection needs no action beyond logging.
		Log.d(Constants.TAG, CLASS_NAME + "onValueDeselected");
	}

}
