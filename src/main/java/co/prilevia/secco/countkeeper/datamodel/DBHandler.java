/*
 * Stores counters and their occurrences in two SQLite tables and turns rows into CounterBO,
 * OccurrenceBO and per-day AggregatedBO lists. SQLiteOpenHelper builds the schema through
 * onCreate, or migrates it through onUpgrade, the first time openDB asks for a writable database.
 * Every data method calls openDB first and then works on the cached dbSqLiteDatabase handle. New
 * counters and occurrences get their key from getFirstFreeID, which is the current maximum plus
 * one. The import inserts keep the ID they are given. The column-name constants also serve as the
 * JSON keys in OccurrenceBO.
 */
package co.prilevia.secco.countkeeper.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Database Handler
 */
public class DBHandler extends SQLiteOpenHelper {

    private static final String CLASS_NAME = "DBHandler ";

    private static final String DATABASE_NAME = "counters.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases with their old
     * version, and onUpgrade has a migration only from version 1.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Sentinel counter ID meaning no filter: getOccurrencesByCounterID drops its WHERE clause for
     * this value, which is how getAllOccurrences reads every row.
     */
    private static final int ALL = -777; // for getOccurrencesByCounterID

    /**
     * Aliases used in the getAllCountersPerDay SQL; the cursor reads the results back by these
     * same strings, so the SELECT and the getColumnIndexOrThrow calls must use identical names.
     */
    private static final String ALIAS_COUNTER_DATE_TIME_DAY = "EXERCISE_DATE_TIME_DAY";
    private static final String ALIAS_COLUMN_OCCURRENCES_VALUE_SUM = "ALIAS_COLUMN_OCCURRENCES_VALUE_SUM";
    private static final String ALIAS_COLUMN_OCCURRENCES_MINUS_VALUE_SUM = "ALIAS_COLUMN_OCCURRENCES_MINUS_VALUE_SUM";

    /**
     * Counter table: _increment is the only INTEGER column besides the key and the rest are TEXT,
     * and getAllCounters reads each with the matching getInt or getString.
     */
    public static final String TABLE_COUNTERS = "counters";
    static final String COLUMN_COUNTER_ID = "_counter_id";
    static final String COLUMN_COUNTER_STATUS = "_status";
    static final String COLUMN_COUNTER_NAME = "_name";
    static final String COLUMN_COUNTER_INCREMENT = "_increment";
    static final String COLUMN_COUNTER_DECREMENT = "_decrement";
    static final String COLUMN_COUNTER_ICON = "_icon";
    static final String COLUMN_COUNTER_COLOR_BACKGROUND = "_color_background";
    static final String COLUMN_COUNTER_COLOR_TINT = "_color_tint";

    /**
     * Occurrence table. Its _counter_id column shares its name with the counter key and links each
     * occurrence to a counter, and _date_time is stored as REAL. These package-private names are
     * also the JSON keys OccurrenceBO writes and reads, so renaming one changes that JSON format.
     */
    public static final String TABLE_OCCURRENCES = "occurrences";
    static final String COLUMN_OCCURRENCES_ID = "_occurrence_id";
    static final String COLUMN_OCCURRENCES_COUNTER_ID = "_counter_id";
    static final String COLUMN_OCCURRENCES_DATE_TIME = "_date_time";
    static final String COLUMN_OCCURRENCES_VALUE = "_value";

    /**
     * Handle cached by openDB and shared by all methods; it stays null until the first openDB
     * call.
     */
    private SQLiteDatabase dbSqLiteDatabase;

    DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Fresh installs get the version 2 schema directly, including _decrement, because
        // SQLiteOpenHelper calls onCreate instead of onUpgrade when no database exists yet.
        String CREATE_COUNTERS_TABLE = "CREATE TABLE "
                + TABLE_COUNTERS + "("
                + COLUMN_COUNTER_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_COUNTER_STATUS + " TEXT, "
                + COLUMN_COUNTER_NAME + " TEXT, "
                + COLUMN_COUNTER_INCREMENT + " INTEGER, "
                + COLUMN_COUNTER_DECREMENT + " TEXT, "
                + COLUMN_COUNTER_ICON + " TEXT, "
                + COLUMN_COUNTER_COLOR_BACKGROUND + " TEXT, "
                + COLUMN_COUNTER_COLOR_TINT + " TEXT "
                + ");";
        database.execSQL(CREATE_COUNTERS_TABLE);
        Log.i("CountKeeper", CLASS_NAME + "onCreate CREATED " + TABLE_COUNTERS);

        String CREATE_OCCURRENCES_TABLE = "CREATE TABLE "
                + TABLE_OCCURRENCES + "("
                + COLUMN_OCCURRENCES_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_OCCURRENCES_COUNTER_ID + " INTEGER, "
                + COLUMN_OCCURRENCES_DATE_TIME + " REAL, "
                + COLUMN_OCCURRENCES_VALUE + " TEXT "
                + ");";
        database.execSQL(CREATE_OCCURRENCES_TABLE);
        Log.i("CountKeeper", CLASS_NAME + "onCreate CREATED " + TABLE_OCCURRENCES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.i("CountKeeper", CLASS_NAME + "onUpgrade oldVersion: " + oldVersion + " newVersion " + newVersion);

        // A version 1 database gains the _decrement column with default '0', so its existing
        // counter rows read as '0'. Any other old version falls to default and the schema is left
        // unchanged.
        switch (oldVersion) {
            case 1:
                Log.i("CountKeeper", CLASS_NAME + "onUpgrade oldVersion 1 ALTERING " + TABLE_COUNTERS);
                database.execSQL("ALTER TABLE " + TABLE_COUNTERS + " ADD COLUMN " + COLUMN_COUNTER_DECREMENT + " TEXT DEFAULT '0'");
                break;
            default:
        }
    }

    /**
     * Reuses the cached handle while it is open and otherwise fetches a writable one, which on
     * first use also triggers onCreate or onUpgrade. Every data method calls this before touching
     * dbSqLiteDatabase, and getFirstFreeID relies on it having run.
     */
    private void openDB() {
        if (dbSqLiteDatabase == null) {
            Log.d("CountKeeper", CLASS_NAME + "openDB - was null - opening");
            dbSqLiteDatabase = this.getWritableDatabase();
        } else if (!dbSqLiteDatabase.isOpen()) {
            Log.d("CountKeeper", CLASS_NAME + "openDB - was closed - opening");
            dbSqLiteDatabase = this.getWritableDatabase();
        } else {
            Log.d("CountKeeper", CLASS_NAME + "openDB - is open");
        }
    }

    void insertOccurrence(OccurrenceBO occurrenceBO) {

        openDB();
        // The flag is only logged: the method goes on and assigns a fresh ID even when the object
        // already has one.
        if (!occurrenceBO.isToBeInserted()) {
            Log.w("CountKeeper", CLASS_NAME + "insertOccurrence NOT TO BE INSERTED " + occurrenceBO);
        }

        // The new key is written back into the caller's object, so that object carries the stored
        // ID once the insert has run.
        int firstFreeID = getFirstFreeID(TABLE_OCCURRENCES, COLUMN_OCCURRENCES_ID);
        occurrenceBO.setOccurrenceId(firstFreeID);


        Log.d("CountKeeper", CLASS_NAME + "insertOccurrence " + occurrenceBO);

        ContentValues values = new ContentValues();
        values.put(COLUMN_OCCURRENCES_ID, occurrenceBO.getOccurrenceId());
        values.put(COLUMN_OCCURRENCES_COUNTER_ID, occurrenceBO.getCounterId());
        values.put(COLUMN_OCCURRENCES_DATE_TIME, occurrenceBO.getDateTime());
        values.put(COLUMN_OCCURRENCES_VALUE, occurrenceBO.getValue());

        dbSqLiteDatabase.insert(TABLE_OCCURRENCES, null, values);
    }

    /**
     * Same steps as insertOccurrence for the counter table: a check of the flag that is only
     * logged, then an ID from getFirstFreeID set on the object before all columns are written.
     */
    void insertCounter(CounterBO counterBO) {

        openDB();
        if (!counterBO.isToBeInserted()) {
            Log.w("CountKeeper", CLASS_NAME + "insertCounter NOT TO BE INSERTED " + counterBO);
        }

        int firstFreeID = getFirstFreeID(TABLE_COUNTERS, COLUMN_COUNTER_ID);
        counterBO.setId(firstFreeID);

        Log.d("CountKeeper", CLASS_NAME + "insertCounter " + counterBO);

        ContentValues values = new ContentValues();
        values.put(COLUMN_COUNTER_ID, counterBO.getId());
        values.put(COLUMN_COUNTER_STATUS, counterBO.getStatus());
        values.put(COLUMN_COUNTER_NAME, counterBO.getName());
        values.put(COLUMN_COUNTER_INCREMENT, counterBO.getIncrement());
        values.put(COLUMN_COUNTER_DECREMENT, counterBO.getDecrement());
        values.put(COLUMN_COUNTER_ICON, counterBO.getIcon());
        values.put(COLUMN_COUNTER_COLOR_BACKGROUND, counterBO.getColorBackground());
        values.put(COLUMN_COUNTER_COLOR_TINT, counterBO.getColorTint());

        dbSqLiteDatabase.insert(TABLE_COUNTERS, null, values);
    }

    /**
     * Writes every counter column except the ID and matches the row by the object's ID; nothing
     * changes when that ID is not stored.
     */
    void updateCounter(CounterBO counterBO) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "saveCounter " + counterBO.toString());

        ContentValues values = new ContentValues();
        values.put(COLUMN_COUNTER_STATUS, counterBO.getStatus());
        values.put(COLUMN_COUNTER_NAME, counterBO.getName());
        values.put(COLUMN_COUNTER_INCREMENT, counterBO.getIncrement());
        values.put(COLUMN_COUNTER_DECREMENT, counterBO.getDecrement());
        values.put(COLUMN_COUNTER_ICON, counterBO.getIcon());
        values.put(COLUMN_COUNTER_COLOR_BACKGROUND, counterBO.getColorBackground());
        values.put(COLUMN_COUNTER_COLOR_TINT, counterBO.getColorTint());

        String whereClause = COLUMN_COUNTER_ID + " = ?";
        String[] whereArgs = {Long.toString(counterBO.getId())};
        dbSqLiteDatabase.update(TABLE_COUNTERS, values, whereClause, whereArgs);
    }

    /**
     * Only the timestamp and value are rewritten; the occurrence's counter link and its own ID
     * stay as stored.
     */
    void updateOccurrence(OccurrenceBO occurrenceBO) {
        openDB();
        Log.d("CountKeeper", CLASS_NAME + "updateOccurrence " + occurrenceBO.toString());

        ContentValues values = new ContentValues();
        values.put(COLUMN_OCCURRENCES_DATE_TIME, occurrenceBO.getDateTime());
        values.put(COLUMN_OCCURRENCES_VALUE, occurrenceBO.getValue());

        String whereClause = COLUMN_OCCURRENCES_ID + " = ?";
        String[] whereArgs = {Long.toString(occurrenceBO.getOccurrenceId())};
        dbSqLiteDatabase.update(TABLE_OCCURRENCES, values, whereClause, whereArgs);

    }

    /**
     * Removes only the counter row; its occurrences stay in the occurrences table until
     * deleteOccurrencesByCounterId is called with the same ID.
     */
    void deleteCounter(int counterID) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "deleteCounter id " + counterID);

        String whereClause = COLUMN_COUNTER_ID + " = ?";
        String[] deleteParams = {Long.toString(counterID)};
        int deletedRows = dbSqLiteDatabase.delete(TABLE_COUNTERS, whereClause, deleteParams);
        Log.d("CountKeeper", CLASS_NAME + "deleteCounter deletedRows " + deletedRows);
    }

    void deleteOccurrenceById(int occurrenceId) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "deleteOccurrenceById id " + occurrenceId);

        String whereClause = COLUMN_OCCURRENCES_ID + " = ?";
        String[] deleteParams = {Long.toString(occurrenceId)};
        int deletedRows = dbSqLiteDatabase.delete(TABLE_OCCURRENCES, whereClause, deleteParams);
        Log.d("CountKeeper", CLASS_NAME + "deleteOccurrenceById deletedRows " + deletedRows);
    }

    /**
     * Removes every occurrence linked to the counter ID and leaves the counter row itself alone.
     */
    void deleteOccurrencesByCounterId(int counterId) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "deleteOccurrencesByCounterId counterID " + counterId);

        String whereClause = COLUMN_OCCURRENCES_COUNTER_ID + " = ?";
        String[] deleteParams = {Long.toString(counterId)};
        int deletedRows = dbSqLiteDatabase.delete(TABLE_OCCURRENCES, whereClause, deleteParams);
        Log.d("CountKeeper", CLASS_NAME + "deleteOccurrencesByCounterId deletedRows " + deletedRows);
    }

    /**
     * @param tableName  Table Name
     * @param columnName Column Name
     * @return The first free ID - ID for new element
     */
    private int getFirstFreeID(String tableName, String columnName) {
        // Reads the MAX of the key column and adds one, so gaps left by deletes are never reused:
        // with IDs 1, 2 and 5 stored, the next ID is 6. It needs dbSqLiteDatabase already open,
        // which each caller ensures through openDB.
        String[] IDColumns = {"MAX(" + columnName + ") AS MAX"};

        Cursor cursor = dbSqLiteDatabase.query(tableName, IDColumns, null, null, null, null, null);
        int autoIncrementID;
        cursor.moveToFirst();
        // When the cursor has no row, the else branch starts from 0, so the returned ID is 1.
        if (!cursor.isAfterLast()) {
            autoIncrementID = cursor.getInt(cursor.getColumnIndexOrThrow("MAX"));
        } else {
            autoIncrementID = 0;
        }
        autoIncrementID++;

        cursor.close();
        Log.d("CountKeeper", CLASS_NAME + "getFirstFreeID for " + columnName + " in " + tableName + " is " + autoIncrementID);
        return autoIncrementID;
    }

    /**
     * Returns one AggregatedBO per group of shifted timestamps for the counter, in ascending group
     * order, holding the sum of positive values and the sum of negative values separately.
     */
    ArrayList<AggregatedBO> getAllCountersPerDay(int counterId, double timezoneOffsetAndCorrection) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "getAllCountersPerDay counterID "
                + counterId
                + " timezoneOffsetAndCorrection "
                + timezoneOffsetAndCorrection
        );

        // Each _date_time has timezoneOffsetAndCorrection added and is rounded to a whole number,
        // which becomes the group key. With an offset of 0.2, stored values 100.4 and 101.1 become
        // 100.6 and 101.3, and both land in group 101. Values above zero sum into one column and
        // values below zero into the other, so 3, -1 and 2 in one group give 5 and -1, and zero
        // adds to neither. The counter ID and the offset are concatenated into the SQL text, so
        // rawQuery gets no bind arguments.
        String GET_ALL_COUNTERS_PER_DAY_PATTERN_QUERY = "SELECT " +
                "ROUND( " + COLUMN_OCCURRENCES_DATE_TIME + " + " + timezoneOffsetAndCorrection + ", 0 ) AS " + ALIAS_COUNTER_DATE_TIME_DAY + ", " +
                "SUM( " +
                "CASE " +
                "WHEN " + COLUMN_OCCURRENCES_VALUE + " > 0 THEN " + COLUMN_OCCURRENCES_VALUE + " " +
                "ELSE 0 " +
                "END" +
                ") AS " + ALIAS_COLUMN_OCCURRENCES_VALUE_SUM + ", " +
                "SUM( " +
                "CASE " +
                "WHEN " + COLUMN_OCCURRENCES_VALUE + " < 0 THEN " + COLUMN_OCCURRENCES_VALUE + " " +
                "ELSE 0 " +
                "END" +
                ") AS " + ALIAS_COLUMN_OCCURRENCES_MINUS_VALUE_SUM + " " +
                "FROM " + TABLE_OCCURRENCES + " " +
                "WHERE " + COLUMN_OCCURRENCES_COUNTER_ID + " = " + counterId + " " +
                "GROUP BY " + ALIAS_COUNTER_DATE_TIME_DAY + " " +
                "ORDER BY " + ALIAS_COUNTER_DATE_TIME_DAY;
        Log.d("CountKeeper", CLASS_NAME + "getAllCountersPerDay query " + GET_ALL_COUNTERS_PER_DAY_PATTERN_QUERY);

        Cursor cursor = dbSqLiteDatabase.rawQuery(GET_ALL_COUNTERS_PER_DAY_PATTERN_QUERY, null);
        Log.d("CountKeeper", CLASS_NAME + "getAllCountersPerDay cursor " + cursor.getCount());
        ArrayList<AggregatedBO> arrayList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The rounded group key and both sums are all read as int.
            int dateInteger = cursor.getInt(cursor.getColumnIndexOrThrow(ALIAS_COUNTER_DATE_TIME_DAY));
            int valueSum = cursor.getInt(cursor.getColumnIndexOrThrow(ALIAS_COLUMN_OCCURRENCES_VALUE_SUM));
            int valueMinusSum = cursor.getInt(cursor.getColumnIndexOrThrow(ALIAS_COLUMN_OCCURRENCES_MINUS_VALUE_SUM));

            Log.d("CountKeeper", CLASS_NAME + "getAllCountersPerDay dateInteger: " + dateInteger + " | valueSum: " + valueSum);
            arrayList.add(new AggregatedBO(dateInteger, valueSum, valueMinusSum));
            cursor.moveToNext();
        }
        Log.d("CountKeeper", CLASS_NAME + "getAllCountersPerDay arrayList " + arrayList.size());

        cursor.close();
        return arrayList;
    }

    /**
     * sortBy picks the order: 2 is ID descending, 3 is name ascending, 4 is name descending, and
     * any other value is ID ascending.
     */
    ArrayList<CounterBO> getAllCounters(int sortBy) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "getAllCounters DB ver: " + dbSqLiteDatabase.getVersion());

        String[] columns = {
                COLUMN_COUNTER_ID,
                COLUMN_COUNTER_STATUS,
                COLUMN_COUNTER_NAME,
                COLUMN_COUNTER_INCREMENT,
                COLUMN_COUNTER_DECREMENT,
                COLUMN_COUNTER_ICON,
                COLUMN_COUNTER_COLOR_BACKGROUND,
                COLUMN_COUNTER_COLOR_TINT};
        String orderByString;

        switch (sortBy) {
            case 2:
                orderByString = COLUMN_COUNTER_ID + " DESC";
                break;
            case 3:
                orderByString = COLUMN_COUNTER_NAME;
                break;
            case 4:
                orderByString = COLUMN_COUNTER_NAME + " DESC";
                break;
            default:
                orderByString = COLUMN_COUNTER_ID;
                break;
        }
        Log.d("CountKeeper", CLASS_NAME + "getAllCounters orderByString " + orderByString);

        Cursor cursor = dbSqLiteDatabase.query(TABLE_COUNTERS, columns, null, null, null, null, orderByString);
        Log.d("CountKeeper", CLASS_NAME + "getAllCounters cursor " + cursor.getCount());

        ArrayList<CounterBO> arrayList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COUNTER_ID));
            String status = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTER_STATUS));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTER_NAME));
            int increment = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COUNTER_INCREMENT));
            // Decrement is read as text to match its TEXT column, while increment is read as int.
            String decrement = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTER_DECREMENT));
            String icon = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTER_ICON));
            String colorBackground = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTER_COLOR_BACKGROUND));
            String colorTint = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COUNTER_COLOR_TINT));
            arrayList.add(new CounterBO(id, status, name, increment, decrement, icon, colorBackground, colorTint));
            cursor.moveToNext();
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Passes the ALL sentinel, so getOccurrencesByCounterID queries without a WHERE clause.
     */
    ArrayList<OccurrenceBO> getAllOccurrences() {
        return getOccurrencesByCounterID(ALL);
    }

    /**
     * Returns the counter's occurrences, or every occurrence for ALL, newest first by _date_time.
     */
    ArrayList<OccurrenceBO> getOccurrencesByCounterID(int counterID) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "getOccurrencesByCounterID counterID " + counterID);

        String[] columns = {
                COLUMN_OCCURRENCES_ID,
                COLUMN_OCCURRENCES_COUNTER_ID,
                COLUMN_OCCURRENCES_DATE_TIME,
                COLUMN_OCCURRENCES_VALUE};

        String selection = null;
        String[] selectionArgs = null;

        if (counterID != ALL) {
            selection = COLUMN_OCCURRENCES_COUNTER_ID + " = ?";
            selectionArgs = new String[]{String.valueOf(counterID)};
        }

        String sortOrder = COLUMN_OCCURRENCES_DATE_TIME + " DESC";

        Cursor cursor = dbSqLiteDatabase.query(TABLE_OCCURRENCES, columns, selection, selectionArgs, null, null, sortOrder);
        Log.d("CountKeeper", CLASS_NAME + "getOccurrencesByCounterID cursor " + cursor.getCount());

        ArrayList<OccurrenceBO> arrayList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int occurrenceId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_OCCURRENCES_ID));
            int occurrenceCounterId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_OCCURRENCES_COUNTER_ID));
            double dateTime = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_OCCURRENCES_DATE_TIME));
            // The value column is TEXT in the schema but is read here with getInt.
            int value = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_OCCURRENCES_VALUE));
            arrayList.add(new OccurrenceBO(occurrenceId, occurrenceCounterId, dateTime, value));
            cursor.moveToNext();
        }
        cursor.close();

        return arrayList;
    }

    /**
     * Empties both tables but keeps the schema and version. Afterwards getFirstFreeID again finds
     * no stored key and hands out 1.
     */
    void deleteAllData() {

        openDB();

        int deletedCounters = dbSqLiteDatabase.delete(TABLE_COUNTERS, null, null);
        int deletedOccurrences = dbSqLiteDatabase.delete(TABLE_OCCURRENCES, null, null);
        Log.d("CountKeeper", CLASS_NAME + "deleteAllData deletedCounters " + deletedCounters + " deletedOccurrences " + deletedOccurrences);
    }

    /**
     * Unlike insertOccurrence, this keeps the ID already in the object instead of asking
     * getFirstFreeID, so imported rows keep their keys. A key that is already stored makes the
     * insert fail, which SQLiteDatabase.insert signals by returning -1 rather than throwing.
     */
    void insertOccurrenceFromCSV(OccurrenceBO occurrenceBO) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "insertOccurrenceFromCSV " + occurrenceBO.toString());

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_OCCURRENCES_ID, occurrenceBO.getOccurrenceId());
        contentValues.put(COLUMN_OCCURRENCES_COUNTER_ID, occurrenceBO.getCounterId());
        contentValues.put(COLUMN_OCCURRENCES_DATE_TIME, occurrenceBO.getDateTime());
        contentValues.put(COLUMN_OCCURRENCES_VALUE, occurrenceBO.getValue());

        dbSqLiteDatabase.insert(TABLE_OCCURRENCES, null, contentValues);
    }

    /**
     * Counter counterpart of insertOccurrenceFromCSV: the object's own ID is written as the key,
     * so it must not match an already stored counter.
     */
    void insertCounterFromCSV(CounterBO counterBO) {

        openDB();
        Log.d("CountKeeper", CLASS_NAME + "insertCounterFromCSV " + counterBO.toString());

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_COUNTER_ID, counterBO.getId());
        contentValues.put(COLUMN_COUNTER_STATUS, counterBO.getStatus());
        contentValues.put(COLUMN_COUNTER_NAME, counterBO.getName());
        contentValues.put(COLUMN_COUNTER_INCREMENT, counterBO.getIncrement());
        contentValues.put(COLUMN_COUNTER_DECREMENT, counterBO.getDecrement());
        contentValues.put(COLUMN_COUNTER_ICON, counterBO.getIcon());
        contentValues.put(COLUMN_COUNTER_COLOR_BACKGROUND, counterBO.getColorBackground());
        contentValues.put(COLUMN_COUNTER_COLOR_TINT, counterBO.getColorTint());

        dbSqLiteDatabase.insert(TABLE_COUNTERS, null, contentValues);

    }

}
