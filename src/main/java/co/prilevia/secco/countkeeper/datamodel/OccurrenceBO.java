/*
 * Holds one occurrence of a counter: the counter ID, a timestamp kept as a double, an integer
 * value and the occurrence's own ID. A new occurrence starts with the -1 sentinel ID and the
 * current time from DataAccessLogic, and DBHandler.insertOccurrence then replaces that ID. Stored
 * or imported occurrences arrive with their ID through the four-argument or JSON constructor.
 * getJSONObject and the JSON constructor both use DBHandler's column names as keys, so each reads
 * what the other writes.
 */
package co.prilevia.secco.countkeeper.datamodel;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Occurrence on the Counter
 * (Business Object aka Bean like "Well-formed" Bean)
 */
public class OccurrenceBO {

    /**
     * Final, so an occurrence cannot move to another counter; DBHandler.updateOccurrence does not
     * write this column either.
     */
    private final int counterId;
    private double dateTime;
    private int value;
    private int occurrenceId;

    /**
     * ID of an occurrence that is not yet stored; isToBeInserted compares against it.
     */
    private static final int NEW_OCCURRENCE = -1;

    public OccurrenceBO(int counterId, int value) {

        this.occurrenceId = NEW_OCCURRENCE;

        this.counterId = counterId;
        this.dateTime = DataAccessLogic.getNowDouble();
        this.value = value;

        Log.v("CountKeeper", this.toString());
    }

    public OccurrenceBO(int occurrenceId, int counterId, double dateTime, int value) {

        this.occurrenceId = occurrenceId;

        this.counterId = counterId;
        this.dateTime = dateTime;
        this.value = value;

        Log.v("CountKeeper", this.toString());
    }

    public boolean isToBeInserted() {
        return occurrenceId == NEW_OCCURRENCE;
    }

    public String getDateTimeFormatted() {
        return DataAccessLogic.getFormattedDateFromDouble(dateTime);
    }

    public double getDateTime() {
        return dateTime;
    }

    public void setDateTime(double dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Builds a new Calendar in the default time zone on each call, set from the milliseconds
     * DataAccessLogic derives from dateTime.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DataAccessLogic.getDateTimeMillisFromDouble(dateTime));
        return calendar;
    }

    public int getOccurrenceId() {
        return occurrenceId;
    }

    public void setOccurrenceId(int occurrenceId) {
        this.occurrenceId = occurrenceId;
    }

    public int getCounterId() {
        return counterId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "OccurrenceDetailsBO{" +
                "occurrenceId=" + occurrenceId +
                ", counterId=" + counterId +
                ", dateTime=" + dateTime +
                ", value=" + value +
                '}';
    }

    /**
     * Each getter throws JSONException when its key is missing or cannot be read as the requested
     * type, so one bad field fails the whole construction.
     */
    public OccurrenceBO(JSONObject occurrenceJSONObject) throws JSONException {
        this.occurrenceId = occurrenceJSONObject.getInt(DBHandler.COLUMN_OCCURRENCES_ID);
        this.counterId = occurrenceJSONObject.getInt(DBHandler.COLUMN_OCCURRENCES_COUNTER_ID);
        this.dateTime = occurrenceJSONObject.getDouble(DBHandler.COLUMN_OCCURRENCES_DATE_TIME);
        this.value = occurrenceJSONObject.getInt(DBHandler.COLUMN_OCCURRENCES_VALUE);
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject occurrenceJSONObject = new JSONObject();
        occurrenceJSONObject.put(DBHandler.COLUMN_OCCURRENCES_ID, this.getOccurrenceId());
        occurrenceJSONObject.put(DBHandler.COLUMN_OCCURRENCES_COUNTER_ID, this.getCounterId());
        occurrenceJSONObject.put(DBHandler.COLUMN_OCCURRENCES_DATE_TIME, this.getDateTime());
        occurrenceJSONObject.put(DBHandler.COLUMN_OCCURRENCES_VALUE, this.getValue());
        return occurrenceJSONObject;
    }
}
