/*
 * Opens an AlertDialog at once to edit a single occurrence's date, time and value, prefilled from
 * the given OccurrenceBO. Plus and minus buttons step the value text by one. Save reads the
 * pickers, rejects a future moment or a value that is zero or not an integer, and on success
 * writes the fields into the same OccurrenceBO and passes it to the callback. The class stores
 * nothing itself; after a failed check the dialog stays open with a toast.
 */
package co.prilevia.secco.countkeeper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import co.prilevia.secco.countkeeper.datamodel.DataAccessLogic;
import co.prilevia.secco.countkeeper.datamodel.OccurrenceBO;

import java.util.Calendar;
import java.util.GregorianCalendar;

class DialogOccurrence
{
	@SuppressWarnings("All")
	private static final String CLASS_NAME = "DialogOccurrence ";
	//
	private final Context context;
	/**
	 * Holds free text; it is parsed on each plus or minus press and again on save.
	 */
	private final EditText value;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	//
	private final OccurrenceBO occurrenceBO;
	//
	private final OccurrenceDialogCallback occurrenceDialogCallback;

	/**
	 * Called only after validation passes, with the same OccurrenceBO instance that was passed in,
	 * now changed.
	 */
	public interface OccurrenceDialogCallback
	{
		void onOccurrenceModify(OccurrenceBO occurrenceBO);
	}

	DialogOccurrence(Context c, OccurrenceBO occurrenceBO, OccurrenceDialogCallback occurrenceDialogCallback)
	{
		this.context = c;
		this.occurrenceBO = occurrenceBO;
		this.occurrenceDialogCallback = occurrenceDialogCallback;

		View view;

		view = View.inflate(context, R.layout.dialog_occurrence_edit, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		datePicker = view.findViewById(R.id.occurrence_edit_dialog_date_picker);
		timePicker = view.findViewById(R.id.occurrence_edit_dialog_time_picker);
		value = view.findViewById(R.id.occurrence_edit_dialog_value);

		// Empty or unparsable text counts as 0, so "" or "abc" becomes "1".
		view.findViewById(R.id.occurrence_plus_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String valueString = value.getText().toString();
				int valueInt = 0;
				try {
					valueInt = Integer.parseInt(valueString);
				}
				catch (NumberFormatException nfe) {
					valueInt = 0;
				}
				valueInt += 1;
				value.setText(String.valueOf(valueInt));
			}
		});
		// Empty text becomes "-1"; stepping can reach 0, which validate rejects.
		view.findViewById(R.id.occurrence_minus_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String valueString = value.getText().toString();
				int valueInt = 0;
				try {
					valueInt = Integer.parseInt(valueString);
				}
				catch (NumberFormatException nfe) {
					valueInt = 0;
				}
				valueInt -= 1;
				value.setText(String.valueOf(valueInt));
			}
		});

		// Fills the pickers and the value before the dialog is shown.
		initDialog();

		// The title tells a new occurrence apart from an edit through isToBeInserted.
		if (occurrenceBO.isToBeInserted()) {
			builder.setTitle(context.getString(R.string.occurrence_edit_dialog_title_add_new));
		}
		else {
			builder.setTitle(context.getString(R.string.occurrence_edit_dialog_title));
		}
		// A null listener here; the real one is attached after show, when the button exists.
		builder.setPositiveButton(context.getString(R.string.occurrence_edit_dialog_yes), null);
		builder.setNegativeButton(context.getString(R.string.occurrence_edit_dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// AlertDialog creates its buttons when shown, so getButton is only called after show.
		final AlertDialog alertDialog = builder.create();
		alertDialog.setView(view);
		alertDialog.show();

		// The positive button gets its own listener so that the dialog stays open when validation fails
		Button buttonYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSave(alertDialog);
			}
		});
	}

	/**
	 * Calendar months are zero-based, like DatePicker's, so they pass straight through; the time
	 * picker uses 24-hour mode when the system setting does.
	 */
	private void initDialog()
	{
        Calendar calendar = occurrenceBO.getCalendar();
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		value.setText(String.valueOf(occurrenceBO.getValue()));
	}

	private void onSave(DialogInterface dialog)
	{
		Log.d("CountKeeper", "DialogOccurrence onSave");
		// Built in the default time zone with seconds and milliseconds at zero, so picking 14:30
		// gives 14:30:00.000.
		GregorianCalendar gregCal = new GregorianCalendar(datePicker.getYear(),
		                                                  datePicker.getMonth(),
		                                                  datePicker.getDayOfMonth(),
		                                                  timePicker.getCurrentHour(),
		                                                  timePicker.getCurrentMinute());
		long dateToStoreInMillis = gregCal.getTimeInMillis();
		String valueString = value.getText().toString();

		if (validate(dateToStoreInMillis, valueString)) {
			// The value is parsed again here; validate has already checked that it parses.
			occurrenceBO.setDateTime(DataAccessLogic.getDateTimeDoubleFromMillis(dateToStoreInMillis));
			occurrenceBO.setValue(Integer.parseInt(valueString));
			Log.d("CountKeeper", "DialogOccurrence onSave " + occurrenceBO);
			occurrenceDialogCallback.onOccurrenceModify(occurrenceBO);
			dialog.dismiss();
		}
	}

	/**
	 * The future check runs first, so a future date shows that toast even when the value is also
	 * bad. Negative values pass, so "-3" is accepted, while "0" or an empty field is rejected.
	 */
	private boolean validate(long dateToStoreInMillis, String valueString)
	{
		long curTimeInMillis = DataAccessLogic.getCurrentMillis();
		if (dateToStoreInMillis > curTimeInMillis) {
			Log.w("CountKeeper", "DialogOccurrence validate IN THE FUTURE");
			Toast.makeText(context, R.string.occurrence_edit_dialog_ko_future, Toast.LENGTH_SHORT).show();
			return false;
		}
		int valueInt;
		try {
			valueInt = Integer.parseInt(valueString);
		}
		catch (NumberFormatException nfe) {
			Log.w("CountKeeper", "DialogOccurrence validate INCORRECT NUMBER nfe");
			Toast.makeText(context, R.string.occurrence_edit_dialog_ko_value, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (valueInt == 0) {
			Log.w("CountKeeper", "DialogOccurrence validate INCORRECT NUMBER");
			Toast.makeText(context, R.string.occurrence_edit_dialog_ko_value, Toast.LENGTH_SHORT).show();
			return false;
		}
		Log.d("CountKeeper", "DialogOccurrence validate OK");
		return true;
	}
}
