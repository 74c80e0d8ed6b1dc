/*
 * Keeps the app's counters, their chart aggregates and their occurrence lists in static caches,
 * and routes every read and write to a lazily created DBHandler. Reads such as getData,
 * getAllCounters and getOccurrenceListToShow build their cache on first use. Every write goes to
 * the database first, then nulls the caches through refreshCounterData or forceRefreshOfHashmaps,
 * so the next read rebuilds them. Chart data is built per counter in a fixed order: a day list
 * from the database, padded up to today, then cut into week and month windows and folded into
 * calendar-month totals. Days are whole numbers counted from the epoch after adding the device's
 * current UTC offset.
 */
package co.prilevia.secco.countkeeper.datamodel;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import co.prilevia.secco.commons.Utils;
import co.prilevia.secco.countkeeper.R;
import co.prilevia.secco.countkeeper.utils.PreferencesInterface;
import co.prilevia.secco.countkeeper.widget.WidgetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Every member is static, so all callers share one set of caches and one database handler.
 */
public class DataAccessLogic {

    /**
     * Chart type selectors for getData; CHART_LIST and CHART_NUMBER have no case of their own
     * there and receive the same list as CHART_LAST_WEEK.
     */
    public static final int CHART_LAST_WEEK = 0;
    public static final int CHART_LAST_MONTH = 1;
    public static final int CHART_ALL_TIME_BY_DAY = 2;
    public static final int CHART_ALL_TIME_BY_MONTH = 3;
    public static final int CHART_LIST = 4;
    public static final int CHART_NUMBER = 5;
    /**
     * Used by getFormattedDateFromDouble and getDateDoubleFromFormattedString, so text in this
     * format keeps only whole minutes.
     */
    public static final String CSV_DATE_PATTERN = "dd/MM/yyyy HH:mm";

    private static final String CLASS_NAME = "DataAccessLogic ";
    private static final int DAY_LENGTH = 1;
    private static final int WEEK_LENGTH = 7;
    private static final int MONTH_LENGTH = 30; // A fixed 30 day month rather than a calendar month

    /**
     * Stays null until getAllCounters first loads it; refreshCounterData replaces it, while
     * forceRefreshOfHashmaps leaves it untouched.
     */
    private static ArrayList<CounterBO> counterBOArrayList; // List of all counters
    /**
     * This map and the next three are keyed by counter ID; this one holds the last 7 entries of
     * that counter's day list.
     */
    private static SparseArray<ArrayList<AggregatedBO>> chartAggregatedBOWeekHashmap;
    private static SparseArray<ArrayList<AggregatedBO>> chartAggregatedBOMonthHashmap;
    private static SparseArray<ArrayList<AggregatedBO>> chartAggregatedBOAllTimeHashmap;
    private static SparseArray<ArrayList<AggregatedBO>> chartAggregatedBOAllTimeByMonthHashmap;
    /**
     * Keyed by counter ID; filled for all counters at once by getOccurrenceListToShow and nulled
     * with the chart maps.
     */
    private static SparseArray<ArrayList<OccurrenceBO>> occurrenceBOHashmap;
    /**
     * Created on the first getDbHandler call with the Context passed then, and reused afterwards.
     */
    private static DBHandler dbHandler;
    /**
     * Only ever raised, by calculateMaxOccurrences, and never reset when the caches are rebuilt,
     * so it keeps the highest monthly total seen for any counter.
     */
    private static int maxOccurrences = 1; // This is used to adjust the charts so that at least one occurrence can fit on the screen. Default value is 1 so that blank charts won't break
    /**
     * Only ever lowered, so it holds the smallest monthly getOccurrencesMinus value seen for any
     * counter, and never rises above -1.
     */
    private static int maxOccurrencesMinus = -1; // This is used to adjust the charts
    /**
     * These formatters are shared statics built with the default locale and the default time zone.
     */
    private static final SimpleDateFormat dateFormatMonthYear =
            new SimpleDateFormat("MMM yyyy", Locale.getDefault());
    private static final SimpleDateFormat dateFormatShort =
            new SimpleDateFormat("MMM dd", Locale.getDefault());
    private static final SimpleDateFormat dateFlatListFormat = new SimpleDateFormat(
            CSV_DATE_PATTERN, Locale.getDefault());
    /**
     * 86,400,000 still fits in an int, so the product does not overflow before it is widened to
     * long.
     */
    private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

    // Counters Logic
    public static int getOccurrenceSumAll(Context context, int counterID) {
        // Adds the plus total and the minus total with plain addition; the other three
        // getOccurrenceSum methods combine their two halves the same way.
        return getOccurrenceSumAllPlus(context, counterID) + getOccurrenceSumAllMinus(context, counterID);
    }

    public static int getOccurrenceSumMonth(Context context, int counterID) {
        return getOccurrenceSumMonthPlus(context, counterID) + getOccurrenceSumMonthMinus(context, counterID);
    }

    public static int getOccurrenceSumWeek(Context context, int counterID) {
        return getOccurrenceSumWeekPlus(context, counterID) + getOccurrenceSumWeekMinus(context, counterID);
    }

    public static int getOccurrenceSumToday(Context context, int counterID) {
        return getOccurrenceSumTodayPlus(context, counterID) + getOccurrenceSumTodayMinus(context, counterID);
    }

    public static int getOccurrenceSumAllPlus(Context context, int counterID) {
        int sum = 0;
        // The all-time day list runs from the first stored day to today, with missing days filled
        // in, so summing it covers the counter's whole history.
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_ALL_TIME_BY_DAY, counterID);
        for (AggregatedBO aggregatedBO : dataToBeSummed) {
            sum += aggregatedBO.getOccurrences();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceSumAllPlus " + sum);
        return sum;
    }

    public static int getOccurrenceSumMonthPlus(Context context, int counterID) {
        int sum = 0;
        // CHART_LAST_MONTH is the last 30 entries of the day list, not the calendar month.
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_LAST_MONTH, counterID);
        for (AggregatedBO aggregatedBO : dataToBeSummed) {
            sum += aggregatedBO.getOccurrences();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceSumMonthPlus " + sum);
        return sum;
    }

    public static int getOccurrenceSumWeekPlus(Context context, int counterID) {
        int sum = 0;
        // CHART_LAST_WEEK is the last 7 entries of the day list.
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_LAST_WEEK, counterID);
        for (AggregatedBO aggregatedBO : dataToBeSummed) {
            sum += aggregatedBO.getOccurrences();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceSumWeekPlus " + sum);
        return sum;
    }

    public static int getOccurrenceSumTodayPlus(Context context, int counterID) {
        int sum = 0;
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_ALL_TIME_BY_DAY, counterID);
        // Today's entry is taken as the last element; fillInAllMissingDays sorts the list and pads
        // it through today, so that is today unless the stored data has days later than today.
        if (dataToBeSummed.size() >= 1) {
            sum = dataToBeSummed.get(dataToBeSummed.size() - 1).getOccurrences();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceSumTodayPlus " + sum);
        return sum;
    }

    /**
     * Mirrors getOccurrenceSumAllPlus, but sums getOccurrencesMinus; the Month, Week and Today
     * Minus methods mirror their Plus versions in the same way.
     */
    public static int getOccurrenceSumAllMinus(Context context, int counterID) {
        int sum = 0;
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_ALL_TIME_BY_DAY, counterID);
        for (AggregatedBO aggregatedBO : dataToBeSummed) {
            sum += aggregatedBO.getOccurrencesMinus();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceSumAllMinus " + sum);
        return sum;
    }

    public static int getOccurrenceSumMonthMinus(Context context, int counterID) {
        int sum = 0;
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_LAST_MONTH, counterID);
        for (AggregatedBO aggregatedBO : dataToBeSummed) {
            sum += aggregatedBO.getOccurrencesMinus();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceSumMonthMinus " + sum);
        return sum;
    }

    public static int getOccurrenceSumWeekMinus(Context context, int counterID) {
        int sum = 0;
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_LAST_WEEK, counterID);
        for (AggregatedBO aggregatedBO : dataToBeSummed) {
            sum += aggregatedBO.getOccurrencesMinus();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceSumWeekMinus " + sum);
        return sum;
    }

    public static int getOccurrenceSumTodayMinus(Context context, int counterID) {
        int sum = 0;
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_ALL_TIME_BY_DAY, counterID);
        if (dataToBeSummed.size() >= 1) {
            sum = dataToBeSummed.get(dataToBeSummed.size() - 1).getOccurrencesMinus();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceSumTodayMinus " + sum);
        return sum;
    }

    /**
     * Counts the calendar days from the first entry to the last, both included; because the list
     * is padded, the result is at least 30 for a counter that has data.
     */
    static int getOccurrenceDaySpan(Context context, int counterID) {
        int firstDay = 0;
        int lastDay = 0;
        ArrayList<AggregatedBO> dataToBeSummed = DataAccessLogic.getData(context, DataAccessLogic.CHART_ALL_TIME_BY_DAY, counterID);
        // For a counterID with no list, getData returns a new empty list, both ends stay 0 and the
        // span is 1.
        if (dataToBeSummed.size() >= 1) {
            firstDay = dataToBeSummed.get(0).getDayInt();
            lastDay = dataToBeSummed.get(dataToBeSummed.size() - 1).getDayInt();
        }
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceDaySpan firstDay " + firstDay + " lastDay " + lastDay);
        return lastDay - firstDay + 1; // Use plus 1 because we want to include the last occurrence. So if the first date is 1 and the last is 30 the span is 30 to cover from 1  to 30
    }

    // Charts Logic
    public static synchronized ArrayList<AggregatedBO> getData(Context context, int chartType, int counterID) {
        // Rebuilds every counter's chart data if any cache is null; this runs inside getData's
        // class lock, which forceRefreshOfHashmaps also takes, so the maps are not nulled halfway
        // through a read.
        prepareHashMaps(context);
        ArrayList<AggregatedBO> data;
        // Any chart type without a case, including CHART_LAST_WEEK, CHART_LIST and CHART_NUMBER,
        // falls to the week map.
        switch (chartType) {
            case CHART_ALL_TIME_BY_MONTH:
                data = chartAggregatedBOAllTimeByMonthHashmap.get(counterID);
                break;
            case CHART_ALL_TIME_BY_DAY:
                data = chartAggregatedBOAllTimeHashmap.get(counterID);
                break;
            case CHART_LAST_MONTH:
                data = chartAggregatedBOMonthHashmap.get(counterID);
                break;
            default:
                data = chartAggregatedBOWeekHashmap.get(counterID);
                break;
        }
        // An unknown counterID gets a fresh empty list that is not stored in any map.
        if (data == null) {
            data = new ArrayList<>();
        }
        // For known counters this is the cached list itself, so changing it changes what every
        // later caller sees until the next rebuild.
        return data;
    }

    private static void prepareHashMaps(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "prepareHashMaps");
        // Rebuilds all four maps together if any one is null, because forceRefreshOfHashmaps nulls
        // them together.
        if (chartAggregatedBOAllTimeByMonthHashmap == null ||
                chartAggregatedBOAllTimeHashmap == null ||
                chartAggregatedBOMonthHashmap == null ||
                chartAggregatedBOWeekHashmap == null ) {

            Log.d("CountKeeper", CLASS_NAME + "prepareHashMaps WORKING ON IT");
            // Loaded before the maps are created: on first load it refreshes the counter data,
            // which nulls the maps again.
            ArrayList<CounterBO> counterBOArrayList = getAllCounters(context);
            chartAggregatedBOAllTimeByMonthHashmap = new SparseArray<>();
            chartAggregatedBOAllTimeHashmap = new SparseArray<>();
            chartAggregatedBOMonthHashmap = new SparseArray<>();
            chartAggregatedBOWeekHashmap = new SparseArray<>();

            // Worked case: at UTC+2 the day offset is 2/24 ≈ 0.0833, and after the half-day shift
            // the value passed to the database is ≈ -0.4167.
            double timezoneOffsetCorrection = getDayOffsetFromUTC();
            Log.d("CountKeeper", CLASS_NAME + "prepareHashMaps timezoneOffsetCorrection " + timezoneOffsetCorrection);
            // Shift the correction back by half a day
            timezoneOffsetCorrection -= 0.5d;
            // Computed once, so every counter is padded up to the same day even if midnight passes
            // during the rebuild.
            int todayInt = getTodayDayInt();
            // Only counters in the cached counter list get entries; any other ID reaches getData's
            // empty-list branch.
            for(CounterBO counterBO : counterBOArrayList) {
                DataAccessLogic.prepareData(context, counterBO.getId(), timezoneOffsetCorrection, todayInt);
            }
        } else {
            Log.d("CountKeeper", CLASS_NAME + "prepareHashMaps DATA WAS READY");
        }
    }

    /**
     * The order matters: initiateArrays must run first, because prepare3Lists appends to the week,
     * month and by-month lists it creates, and the padding must happen before the windows are cut,
     * or they would miss empty days.
     */
    private static void prepareData(Context context, int counterID, double timezoneOffsetCorrection, int todayInt) {
        // The chart data is prepared by day first. Then the other variations are prepared by copying elements from that first
        Log.d("CountKeeper", CLASS_NAME + "prepareData counterID " + counterID);

        // Also clears any lists left from an earlier build of this counter.
        initiateArrays(counterID);

        // Replaces the empty day list with the per-day aggregates the database returns.
        getDataByDay(context, counterID, timezoneOffsetCorrection);

        // Pads with empty day entries so the later windows count calendar days rather than only
        // days that have data.
        fillInAllMissingDays(counterID, todayInt);

        // Cuts the padded day list into the week and 30-day windows and folds it into month
        // totals.
        prepare3Lists(counterID);

        // Adjust the max producing counts
        calculateMaxOccurrences(counterID);
    }

    /**
     * Puts a new empty list for this counter into each of the four chart maps.
     */
    private static void initiateArrays(int counterID) {
        Log.d("CountKeeper", CLASS_NAME + "initiateArrays counterID " + counterID);
        chartAggregatedBOAllTimeHashmap.put(counterID, new ArrayList<AggregatedBO>());
        chartAggregatedBOWeekHashmap.put(counterID, new ArrayList<AggregatedBO>());
        chartAggregatedBOMonthHashmap.put(counterID, new ArrayList<AggregatedBO>());
        chartAggregatedBOAllTimeByMonthHashmap.put(counterID, new ArrayList<AggregatedBO>());
    }

    private static void getDataByDay(Context context, int counterID, double timezoneOffsetCorrection) {
        Log.d("CountKeeper", CLASS_NAME + "getDataByDay timezoneOffsetCorrection " + timezoneOffsetCorrection);
        chartAggregatedBOAllTimeHashmap.put(counterID, getDbHandler(context).getAllCountersPerDay(counterID, timezoneOffsetCorrection));
    }

    private static void fillInAllMissingDays(int counterID, int todayInt) {
        Log.d("CountKeeper", CLASS_NAME + "fillInAllMissingDays counterID " + counterID);
        // Go through all entries and in-fill the ones that are missing
        int monthAgoDate = todayInt - MONTH_LENGTH + DAY_LENGTH;
        int startDayInt = todayInt;

        ArrayList<AggregatedBO> chartDayBOArrayList = chartAggregatedBOAllTimeHashmap.get(counterID);
        // With no stored data, the start stays at today until the month rule below moves it back.
        if(chartDayBOArrayList.size() > 0) {
            startDayInt = chartDayBOArrayList.get(0).getDayInt();

            Log.d("CountKeeper", CLASS_NAME + "fillInAllMissingDays chartDayBOArrayList.size() > 0 startDayInt " + startDayInt);
        }

        // Always cover at least a full month
        if (monthAgoDate < startDayInt) {
            // Worked case: if the first stored day is 18990, the start moves back to 18971; if it
            // is 18000, the start stays at 18000 and the whole history is padded.
            startDayInt = monthAgoDate;
            Log.d("CountKeeper", CLASS_NAME + "fillInAllMissingDays monthAgoDate.before(startDayInt) monthAgo " + monthAgoDate + " startDayInt " + monthAgoDate);
        } else {
            Log.d("CountKeeper", CLASS_NAME + "fillInAllMissingDays monthAgoDate.AFTER(startDayInt) monthAgo " + monthAgoDate + " startDayInt " + startDayInt);
        }

        // dayExistsInTheList scans this same list object, so days added in earlier turns of this
        // loop count as present too; each check is a linear scan.
        for (int dayIterator = startDayInt; dayIterator <= todayInt; dayIterator++) {
            Log.v("CountKeeper", CLASS_NAME + "fillInAllMissingDays loop dayIterator " + dayIterator);
            if (!dayExistsInTheList(counterID, dayIterator)) {
                chartDayBOArrayList.add(new AggregatedBO(dayIterator));
            }
        }
        // Need to re-sort now as the list will have gotten messed up with elements added at the end
        Collections.sort(chartDayBOArrayList); // Sort will put the new entries in the right position as it is implementing compare to
        Log.d("CountKeeper", CLASS_NAME + "fillInAllMissingDays chartDayBOArrayList " + chartDayBOArrayList.size());
    }

    /**
     * Relies on the day list being sorted and padded, so the last N entries are the last N
     * calendar days up to today.
     */
    private static void prepare3Lists(int counterID) {
        Log.d("CountKeeper", CLASS_NAME + "prepare3Lists counterID " + counterID);
        ArrayList<AggregatedBO> chartDayBOArrayList = chartAggregatedBOAllTimeHashmap.get(counterID);
        // After fillInAllMissingDays the list has at least 30 entries, so in practice this check
        // and the week check below both pass.
        if (chartDayBOArrayList.size() >= MONTH_LENGTH) {
            int startIndex = chartDayBOArrayList.size() - MONTH_LENGTH;
            for (int index = startIndex; index < chartDayBOArrayList.size(); index++) {
                // The window lists hold the same AggregatedBO objects as the day list, not new
                // ones.
                chartAggregatedBOMonthHashmap.get(counterID).add(chartDayBOArrayList.get(index));
            }
            Log.d("CountKeeper", CLASS_NAME + "prepare3Lists chartDayBOMonthArrayList " + chartAggregatedBOMonthHashmap.get(counterID).size());
        }

        if (chartDayBOArrayList.size() >= WEEK_LENGTH) {
            int startIndex = chartDayBOArrayList.size() - WEEK_LENGTH;
            for (int index = startIndex; index < chartDayBOArrayList.size(); index++) {
                chartAggregatedBOWeekHashmap.get(counterID).add(chartDayBOArrayList.get(index));
            }
            Log.d("CountKeeper", CLASS_NAME + "prepare3Lists chartDayBOWeekArrayList " + chartAggregatedBOWeekHashmap.get(counterID).size());
        }

        if (chartDayBOArrayList.size() > 0) {
            // Add the first element manually because there is nothing else to compare it with
            AggregatedBO tempAggregatedBO = new AggregatedBO(chartDayBOArrayList.get(0));
            // Walks the days in order, keeping one running entry per calendar month, which starts
            // from that month's first listed day.
            for (int index = 1; index < chartDayBOArrayList.size(); index++) {
                // Compares each day with the running entry's day. Worked case: days 30 and 31 of
                // one month fold into a single entry, then the 1st of the next month fails the
                // check and starts a new entry.
                if (equalMonth(tempAggregatedBO.getDayInt(), (chartDayBOArrayList.get(index).getDayInt()))) {
                    // In the same month, add the day's counts to the current month entry
                    tempAggregatedBO.incrementBy(chartDayBOArrayList.get(index));
                    tempAggregatedBO.decrementBy(chartDayBOArrayList.get(index));
                } else {
                    // End of the month, change the date and add it to the super list!
                    chartAggregatedBOAllTimeByMonthHashmap.get(counterID).add(tempAggregatedBO);
                    // The finished month has just been added; the running entry restarts from the
                    // day that crossed the boundary.
                    tempAggregatedBO = new AggregatedBO(chartDayBOArrayList.get(index));
                }
            }
            // Add the last element manually
            chartAggregatedBOAllTimeByMonthHashmap.get(counterID).add(tempAggregatedBO);

            Log.d("CountKeeper", CLASS_NAME + "prepare3Lists chartAggregatedBOAllTimeByMonthArrayList " + chartAggregatedBOAllTimeByMonthHashmap.get(counterID).size());
        }
    }

    /**
     * Scans this counter's month totals and moves the shared chart limits outward, raising the top
     * or lowering the bottom, when a total goes past them.
     */
    private static void calculateMaxOccurrences(int counterID) {
        Log.d("CountKeeper", CLASS_NAME + "calculateMaxOccurrences counterID " + counterID);
        // Uses the month totals, not the day totals, so the limits reflect the largest monthly
        // value.
        for (AggregatedBO aggregatedBO : chartAggregatedBOAllTimeByMonthHashmap.get(counterID)) {
            Log.d("CountKeeper", CLASS_NAME + "calculateMaxOccurrences aggregatedBO " + aggregatedBO.toString());
            int currentOccurrences = aggregatedBO.getOccurrences();
            int currentOccurrencesMinus = aggregatedBO.getOccurrencesMinus();
            if (currentOccurrences > maxOccurrences) {
                maxOccurrences = currentOccurrences;
            }
            if (currentOccurrencesMinus < maxOccurrencesMinus) {
                maxOccurrencesMinus = currentOccurrencesMinus;
            }
        }
        Log.d("CountKeeper", CLASS_NAME + "calculateMaxOccurrences maxOccurrences " + maxOccurrences + " maxOccurrencesMinus " + maxOccurrencesMinus);
    }

    /**
     * Linear search of this counter's day list by day number.
     */
    private static boolean dayExistsInTheList(int counterID, int dayInt) {
        for (AggregatedBO aggregatedBO : chartAggregatedBOAllTimeHashmap.get(counterID)) {
            if (aggregatedBO.getDayInt() == dayInt) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no counter has the ID; on first use it may load, and even create, the
     * counters through getAllCounters.
     */
    public static CounterBO getCounterBOByID(Context context, int counterID) {
        Log.d("CountKeeper", CLASS_NAME + "getCounterBOByID counterID " + counterID);
        for(CounterBO counterBO : getAllCounters(context)) {
            if(counterBO.getId() == counterID) {
                return counterBO;
            }
        }
        return null;
    }

    /**
     * Decides whether two day numbers fall in the same month by comparing their formatted month
     * and year.
     */
    private static boolean equalMonth(int dayInt1, int dayInt2) {
        // Days more than 31 apart cannot share a month, so this exits without formatting. Worked
        // case: 18900 and 18940 differ by 40 and return false here.
        if(dayInt1 -dayInt2 > 31) {
            Log.d("CountKeeper", CLASS_NAME + "equalMonth grater than 31 (1 to 2)");
            return false;
        }
        if(dayInt2 -dayInt1 > 31) {
            Log.d("CountKeeper", CLASS_NAME + "equalMonth grater than 31 (2 to 1)");
            return false;
        }
        // The strings include the year, so the same month in two different years never matches.
        return getDateMonthYearFormat(dayInt1).equals(getDateMonthYearFormat(dayInt2));
    }

    public static int getMaxOccurrences() {
        return maxOccurrences;
    }

    public static int getMaxOccurrencesMinus() {
        return maxOccurrencesMinus;
    }

    // Date Time Logic
    static double getNowDouble() {
        // Current time as days since the epoch in UTC, with the time of day as the fraction.
        return getDateTimeDoubleFromMillis(getCurrentMillis());
    }

    public static long getCurrentMillis() {
        long nowMilliseconds = System.currentTimeMillis();
        Log.d("CountKeeper", CLASS_NAME + "getCurrentMillis nowMilliseconds " + nowMilliseconds);
        return nowMilliseconds;
    }

    /**
     * Worked case: 129,600,000 ms / 86,400,000 gives 1.5, the middle of the second day after the
     * epoch.
     */
    public static double getDateTimeDoubleFromMillis(long millis) {
        Log.v("CountKeeper", CLASS_NAME + "getDateTimeDoubleFromMillis millis " + millis);
        double daysCommaTime = millis / (double) MILLIS_PER_DAY;
        Log.v("CountKeeper", CLASS_NAME + "getDateTimeDoubleFromMillis daysCommaTime " + daysCommaTime);
        return daysCommaTime;
    }

    /**
     * Worked case: 10.9 days UTC at UTC+3 (0.125 days) becomes 11.025, which floors to day 11; the
     * offset is the one in force now.
     */
    private static int getTodayDayInt() {
        long millis = getCurrentMillis();
        Log.d("CountKeeper", CLASS_NAME + "getTodayDayInt millis " + millis);
        double daysCommaTime = getDateTimeDoubleFromMillis(millis);
        Log.d("CountKeeper", CLASS_NAME + "getTodayDayInt daysCommaTime " + daysCommaTime);
        daysCommaTime += getDayOffsetFromUTC();
        Log.d("CountKeeper", CLASS_NAME + "getTodayDayInt timezone daysCommaTime " + daysCommaTime);
        int dayInt = (int) Math.floor(daysCommaTime);
        Log.d("CountKeeper", CLASS_NAME + "getTodayDayInt dayInt " + dayInt);
        return dayInt;
    }

    /**
     * Rounds to the nearest millisecond: the day fraction rarely converts back exactly, and
     * truncating would turn an exact minute such as 10:30:00.000 into 10:29:59.999.
     */
    static long getDateTimeMillisFromDouble(double daysCommaTime) {
        Log.v("CountKeeper", CLASS_NAME + "getDateTimeMillisFromDouble daysCommaTime " + daysCommaTime);
        double milliseconds = daysCommaTime * MILLIS_PER_DAY;
        long millis = Math.round(milliseconds);
        Log.v("CountKeeper", CLASS_NAME + "getDateTimeMillisFromDouble millis " + millis);
        return millis;
    }

    private static Date getDateFromDayInt(int dayInt) {
        Log.v("CountKeeper", CLASS_NAME + "getDateFromDayInt dayInt " + dayInt);
        // dayInt is widened to long before the multiplication, so large day numbers do not
        // overflow.
        long milliseconds = dayInt * MILLIS_PER_DAY;
        Log.v("CountKeeper", CLASS_NAME + "getDateFromDayInt millis " + milliseconds);
        // Moves the UTC midnight to local midnight. Worked case: at UTC+2, day 1 gives 86,400,000
        // - 7,200,000 = 79,200,000 ms, which is 00:00 local time; the offset is the one in force
        // now, not on that day.
        milliseconds -= getMillisOffsetFromUTC();
        Log.v("CountKeeper", CLASS_NAME + "getDateFromDayInt timezone millis " + milliseconds);

        return new Date(milliseconds);
    }

    // Database Logic
    static void deleteAllData(Context context) {
        // Wipes the database, then reloads the counter list, which also nulls every cache.
        Log.d("CountKeeper", CLASS_NAME + "deleteAllData");
        getDbHandler(context).deleteAllData();
        refreshCounterData(context);
    }

    /**
     * Lazily creates the single shared handler; later Context arguments are ignored.
     */
    private static DBHandler getDbHandler(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "getDbHandler");
        if (dbHandler == null) {
            Log.d("CountKeeper", CLASS_NAME + "getDbHandler dbHandler==null");
            dbHandler = new DBHandler(context);
        }
        return dbHandler;
    }

    public static void refreshCounterData(Context context) {
        // The stored sort-order preference decides the order of the counter list, and so the order
        // in which the maps are built.
        int orderBy = PreferencesInterface.getCountersOrderBy(context);
        Log.d("CountKeeper", CLASS_NAME + "refreshCounterData orderBy " + orderBy);
        counterBOArrayList = getDbHandler(context).getAllCounters(orderBy);
        // Nulls the chart and occurrence caches, which depend on the counter list just loaded.
        forceRefreshOfHashmaps(context);
    }

    /**
     * Nulls all five caches; nothing is rebuilt here, only on the next getData or
     * getOccurrenceListToShow call.
     */
    public static synchronized void forceRefreshOfHashmaps(Context context) {
        chartAggregatedBOWeekHashmap = null;
        chartAggregatedBOMonthHashmap = null;
        chartAggregatedBOAllTimeHashmap = null;
        chartAggregatedBOAllTimeByMonthHashmap = null;
        occurrenceBOHashmap = null;
        // Widgets are told to update on every cache reset.
        WidgetUtils.forceUpdateMyWidgets(context);
    }

    public static void saveOccurrence(Context context, OccurrenceBO occurrenceBO, String counterName) {
        Log.d("CountKeeper", CLASS_NAME + "saveOccurrence " + occurrenceBO.toString());
        // A new occurrence is inserted and confirmed with a toast; an existing one is updated
        // without a toast.
        if (occurrenceBO.isToBeInserted()) {
            getDbHandler(context).insertOccurrence(occurrenceBO);
            Toast.makeText(context, context.getString(R.string.counter_increment_success_toast, counterName, occurrenceBO.getValue()), Toast.LENGTH_SHORT).show();
        } else {
            getDbHandler(context).updateOccurrence(occurrenceBO);
        }
        // The counter list itself is not reloaded; only the derived caches are reset.
        forceRefreshOfHashmaps(context);
    }

    public static void deleteOccurrenceById(Context context, int occurrenceID) {
        Log.d("CountKeeper", CLASS_NAME + "deleteOccurrenceById occurrenceId: " + occurrenceID);
        getDbHandler(context).deleteOccurrenceById(occurrenceID);
        // Nulls the caches so the next read no longer shows the deleted occurrence.
        forceRefreshOfHashmaps(context);
    }

    public static void saveCounter(Context context, CounterBO counterBO) {
        Log.d("CountKeeper", CLASS_NAME + "saveCounter counterId: " + counterBO.getId());
        if (counterBO.isToBeInserted()) {
            getDbHandler(context).insertCounter(counterBO);
        } else {
            getDbHandler(context).updateCounter(counterBO);
        }
        refreshCounterData(context);
    }

    public static void deleteCounter(Context context, int counterId) {
        Log.d("CountKeeper", CLASS_NAME + "deleteCounter counterID: " + counterId);
        // The counter row goes first, then all of its occurrences.
        getDbHandler(context).deleteCounter(counterId);
        getDbHandler(context).deleteOccurrencesByCounterId(counterId);
        // Reloads the counter list and, through it, nulls every cache.
        refreshCounterData(context);
    }

    public static void deleteOccurrencesByCounterId(Context context, int counterID) {
        Log.d("CountKeeper", CLASS_NAME + "deleteOccurrencesByCounterId counterID: " + counterID);
        // Goes through refreshCounterData, so the counter list is reloaded as well as the caches
        // being nulled.
        getDbHandler(context).deleteOccurrencesByCounterId(counterID);
        refreshCounterData(context);
    }

    public static ArrayList<OccurrenceBO> getOccurrenceListForBackup(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceListForBackup");
        // Read straight from the database on every call; it bypasses the caches.
        return getDbHandler(context).getAllOccurrences();
    }

    public static ArrayList<OccurrenceBO> getOccurrenceListToShow(Context context, int counterID) {
        Log.d("CountKeeper", CLASS_NAME + "getOccurrenceListToShow counterID " + counterID);
        // On first use after a reset, every counter's occurrences are loaded in one pass.
        if (occurrenceBOHashmap == null) {
            Log.d("CountKeeper", CLASS_NAME + "getOccurrenceListToShow WORKING ON IT");
            // Loaded before the map is created, as in prepareHashMaps.
            ArrayList<CounterBO> counterBOArrayList = getAllCounters(context);
            // Created only after getAllCounters returns, because its first-load path ends in
            // forceRefreshOfHashmaps, which would null this map.
            occurrenceBOHashmap = new SparseArray<>();
            // Notice that the list can be huge. Do not use unless needed Getting all occurrences it not a good idea...

            for(CounterBO counterBO : counterBOArrayList) {
                occurrenceBOHashmap.put(counterBO.getId(), getDbHandler(context).getOccurrencesByCounterID(counterBO.getId()));
            }
        } else {
            Log.d("CountKeeper", CLASS_NAME + "getOccurrenceListToShow DATA WAS READY");
        }
        // SparseArray returns null for a counter ID that was not loaded, so callers can get null
        // rather than an empty list.
        return occurrenceBOHashmap.get(counterID);
    }

    public static boolean canInsertCounter(Context context) {
        // Worked case: without the pro check, 2 counters allow another and 3 do not.
        return Utils.isProInstalled(context) || getAllCounters(context).size() < 3;
    }

    public static ArrayList<CounterBO> getAllCounters(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "getAllCounters");
        // First use inserts the default counters once per install, guarded by a preference flag,
        // then loads the list.
        if (counterBOArrayList == null) {
            createCountersInDBIfNotDone(context);
            // When the defaults were just inserted, createCountersInDB has already loaded the
            // list, so this loads it a second time.
            refreshCounterData(context);
        }
        return counterBOArrayList;
    }

    public static ArrayList<CounterBO> getCountersToShow(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "getCountersToShow");
        boolean includeInactive = PreferencesInterface.getShowInactiveCounters(context);
        // With the preference on, this is the shared cached list; otherwise it is a new list
        // holding only active counters.
        if(includeInactive) {
            return getAllCounters(context);
        }
        ArrayList<CounterBO> newArray = new ArrayList<CounterBO>();
        for(CounterBO counterBO : getAllCounters(context)) {
            if(counterBO.isActive()) {
                newArray.add(counterBO);
            }
        }
        Log.d("CountKeeper", CLASS_NAME + "getCountersToShow newArray " + newArray.size());
        return newArray;
    }

    // Date Logic
    public static String getDateMonthYearFormat(int dayInt) {
        // Formats the local-midnight Date from getDateFromDayInt with the "MMM yyyy" pattern.
        return dateFormatMonthYear.format(getDateFromDayInt(dayInt));
    }

    public static String getDateShortFormat(int dayInt) {
        return dateFormatShort.format(getDateFromDayInt(dayInt));
    }

    /**
     * Offset of the default time zone at the current instant, daylight saving included, in
     * milliseconds.
     */
    private static double getMillisOffsetFromUTC() {
        long offsetFromUtc = TimeZone.getDefault().getOffset(new Date().getTime());
        Log.v("CountKeeper", CLASS_NAME + "getMillisOffsetFromUTC timezone offsetFromUtc " + offsetFromUtc);
        return offsetFromUtc;
    }

    private static double getHoursOffsetFromUTC() {
        // Worked case: an offset of 19,800,000 ms divided by 3,600,000 gives 5.5 hours.
        double offsetFromUtc = DataAccessLogic.getMillisOffsetFromUTC() / DateUtils.HOUR_IN_MILLIS;
        Log.v("CountKeeper", CLASS_NAME + "getHoursOffsetFromUTC timezone offsetFromUtc " + offsetFromUtc);
        return offsetFromUtc;
    }

    private static double getDayOffsetFromUTC() {
        // Worked case: 5.5 hours / 24 ≈ 0.229 of a day.
        double offsetFromUtc = DataAccessLogic.getHoursOffsetFromUTC() / 24;
        Log.v("CountKeeper", CLASS_NAME + "getDayOffsetFromUTC timezone offsetFromUtc " + offsetFromUtc);
        return offsetFromUtc;
    }

    // Default Counters
    private static void createCountersInDBIfNotDone(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "createCountersInDBIfNotDone");
        boolean countersBeenInserted = PreferencesInterface.getCountersBeenInserted(context);
        // The flag is set by createCountersInDB, so the defaults are inserted only while it is
        // unset.
        if (!countersBeenInserted) {
            DataAccessLogic.createCountersInDB(context);
        }
    }

    /**
     * Inserts two default counters with no duplicate check of its own; only
     * createCountersInDBIfNotDone guards it.
     */
    public static void createCountersInDB(Context context) {
        Log.d("CountKeeper", CLASS_NAME + "createCountersInDB");
        // Coffee
        CounterBO counterBO1 = new CounterBO();
        counterBO1.setIcon("coffee");
        counterBO1.setName("Coffee");
        counterBO1.setColorBackground("#9e754e17");
        counterBO1.setColorTint("#fff1c288");
        getDbHandler(context).insertCounter(counterBO1);
        // Watering
        CounterBO counterBO2 = new CounterBO();
        counterBO2.setIcon("flower2");
        counterBO2.setName("Watering");
        counterBO2.setColorBackground("#ff5bac27");
        counterBO2.setColorTint("#ff0d7f14");
        getDbHandler(context).insertCounter(counterBO2);

        // The flag is set before the reload, so the getAllCounters call inside the refresh cycle
        // does not insert again.
        PreferencesInterface.setCountersBeenInserted(context);
        refreshCounterData(context);
        Log.d("CountKeeper", CLASS_NAME + "createCountersInDB end");
    }

    /**
     * Converts days since the epoch to milliseconds and formats the result in the default time
     * zone, dropping seconds.
     */
    static String getFormattedDateFromDouble(double daysCommaTime) {
        return dateFlatListFormat.format(new Date(getDateTimeMillisFromDouble(daysCommaTime)));
    }

    /**
     * Inverse of getFormattedDateFromDouble at minute precision; text that does not match the
     * pattern throws ParseException.
     */
    public static double getDateDoubleFromFormattedString(String dateString) throws ParseException {
        return getDateTimeDoubleFromMillis(Objects.requireNonNull(dateFlatListFormat.parse(dateString)).getTime());
    }

    /**
     * Clears the whole database first, so an empty input leaves no counters or occurrences. Rows
     * go through the CSV-specific insert methods, which keep the given IDs.
     */
    public static void importAllDataFromCSV(Context context, ArrayList<OccurrenceBO> occurrences, ArrayList<CounterBO> counters) {
        Log.d("CountKeeper", CLASS_NAME + "importAllDataFromCSV");
        // The old data is gone before any new row is written, so an exception partway through
        // leaves only the rows inserted so far.
        getDbHandler(context).deleteAllData();

        for(CounterBO counterBO : counters) {
            getDbHandler(context).insertCounterFromCSV(counterBO);
        }

        for(OccurrenceBO occurrenceBO : occurrences) {
            getDbHandler(context).insertOccurrenceFromCSV(occurrenceBO);
        }

        refreshCounterData(context);
        forceRefreshOfHashmaps(context);
    }

    /**
     * Clears the whole database, then reinserts keeping the stored IDs, so every occurrence stays
     * with its counter. This is the same work as the CSV import.
     */
    public static void deleteAllAndReinsertAll(Context context, ArrayList<CounterBO> counters, ArrayList<OccurrenceBO> occurrences) {
        Log.d("CountKeeper", CLASS_NAME + "deleteAllAndReinsertAll");
        // Takes counters first, but passes occurrences first, in the order importAllDataFromCSV
        // expects.
        importAllDataFromCSV(context, occurrences, counters);
    }
}
