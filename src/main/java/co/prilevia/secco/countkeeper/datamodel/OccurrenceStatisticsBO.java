/*
 * Computes a statistics snapshot for one counter once, in the constructor. DataAccessLogic
 * supplies separate plus and minus sums from its Today, Week, Month and All lookups, plus a day
 * span, and the daily averages are derived from these. Every field is final, so a new instance is
 * needed after occurrences change. The getters only combine the stored numbers, and the String
 * ones format through a DecimalFormat whose pattern comes from PreferencesInterface.
 */
package co.prilevia.secco.countkeeper.datamodel;

import android.content.Context;
import android.util.Log;

import co.prilevia.secco.countkeeper.utils.PreferencesInterface;

import java.text.DecimalFormat;

/**
 * Statistics for The Occurrences on a Counter
 */
public class OccurrenceStatisticsBO {
    private static final String CLASS_NAME = "OccurrenceStatisticsBO ";

    /**
     * Plus sums per lookup; the matching Minus fields below hold the separate minus sums.
     */
    private final int occurrences1d;
    private final int occurrences1w;
    private final int occurrences1m;
    private final int occurrencesAll;

    private final int occurrences1dMinus;
    private final int occurrences1wMinus;
    private final int occurrences1mMinus;
    private final int occurrencesAllMinus;

    private final double avgDailyAllTime;
    private final double avgDailyLastWeek;
    private final double avgDailyLastMonth;

    private final double avgDailyAllTimeMinus;
    private final double avgDailyLastWeekMinus;
    private final double avgDailyLastMonthMinus;

    private final DecimalFormat decimalFormat;

    public OccurrenceStatisticsBO(Context context, CounterBO counter) {
        this.occurrences1d = DataAccessLogic.getOccurrenceSumTodayPlus(context, counter.getId());
        this.occurrences1w = DataAccessLogic.getOccurrenceSumWeekPlus(context, counter.getId());
        this.occurrences1m = DataAccessLogic.getOccurrenceSumMonthPlus(context, counter.getId());
        this.occurrencesAll = DataAccessLogic.getOccurrenceSumAllPlus(context, counter.getId());

        this.occurrences1dMinus = DataAccessLogic.getOccurrenceSumTodayMinus(context, counter.getId());
        this.occurrences1wMinus = DataAccessLogic.getOccurrenceSumWeekMinus(context, counter.getId());
        this.occurrences1mMinus = DataAccessLogic.getOccurrenceSumMonthMinus(context, counter.getId());
        this.occurrencesAllMinus = DataAccessLogic.getOccurrenceSumAllMinus(context, counter.getId());

        // The pattern string from preferences decides how many decimals every formatted result
        // shows.
        this.decimalFormat = new DecimalFormat(PreferencesInterface.getAveragesDecimals(context));

        // Only the all-time averages divide by this span; the month and week averages use fixed
        // 30.0 and 7.0 instead.
        double span = DataAccessLogic.getOccurrenceDaySpan(context, counter.getId());
        Log.v("CountKeeper", CLASS_NAME + "setTextViewValues span " + span);
        Log.d("CountKeeper", CLASS_NAME + "setTextViewValues occurrencesAll " + this.occurrencesAll);
        // An int divided by the double span gives a fractional result. The 30.0 and 7.0 literals
        // below do the same, so 10 / 7.0 is about 1.43 where 10 / 7 would be 1.
        this.avgDailyAllTime = this.occurrencesAll / span;
        Log.v("CountKeeper", CLASS_NAME + "setTextViewValues avgDailyAllTime " + avgDailyAllTime);

        Log.d("CountKeeper", CLASS_NAME + "setTextViewValues occurrences1m " + this.occurrences1m);
        this.avgDailyLastMonth = this.occurrences1m / 30.0;
        Log.v("CountKeeper", CLASS_NAME + "setTextViewValues avgDailyLastMonth " + avgDailyLastMonth);

        Log.d("CountKeeper", CLASS_NAME + "setTextViewValues occurrences1w " + this.occurrences1w);
        this.avgDailyLastWeek = this.occurrences1w / 7.0;
        Log.v("CountKeeper", CLASS_NAME + "setTextViewValues avgDailyLastWeek " + avgDailyLastWeek);

        Log.d("CountKeeper", CLASS_NAME + "setTextViewValues occurrencesAllMinus " + this.occurrencesAllMinus);
        this.avgDailyAllTimeMinus = this.occurrencesAllMinus / span;
        Log.v("CountKeeper", CLASS_NAME + "setTextViewValues avgDailyAllTimeMinus " + avgDailyAllTimeMinus);

        Log.d("CountKeeper", CLASS_NAME + "setTextViewValues occurrences1mMinus " + occurrences1mMinus);
        this.avgDailyLastMonthMinus = this.occurrences1mMinus / 30.0;
        Log.v("CountKeeper", CLASS_NAME + "setTextViewValues avgDailyLastMonthMinus " + avgDailyLastMonthMinus);

        Log.d("CountKeeper", CLASS_NAME + "setTextViewValues occurrences1wMinus " + occurrences1wMinus);
        this.avgDailyLastWeekMinus = this.occurrences1wMinus / 7.0;
        Log.v("CountKeeper", CLASS_NAME + "setTextViewValues avgDailyLastWeekMinus " + avgDailyLastWeekMinus);
    }

    /**
     * Plus sum minus the minus sum, e.g. 5 and -2 return 7; the percentage getters use this as
     * their denominator.
     */
    public int getOccurrences1dPlusMinus() {
        return this.occurrences1d - this.occurrences1dMinus;
    }

    public int getOccurrences1wPlusMinus() {
        return this.occurrences1w - this.occurrences1wMinus;
    }

    public int getOccurrences1mPlusMinus() {
        return this.occurrences1m - this.occurrences1mMinus;
    }

    public int getOccurrencesAllPlusMinus() {
        return this.occurrencesAll - this.occurrencesAllMinus;
    }

    /**
     * Plus sum added to the minus sum, e.g. 5 and -2 return 3.
     */
    public int getOccurrences1dPlusMinusDifference() {
        return this.occurrences1d + this.occurrences1dMinus;
    }

    public int getOccurrences1wPlusMinusDifference() {
        return this.occurrences1w + this.occurrences1wMinus;
    }

    public int getOccurrences1mPlusMinusDifference() {
        return this.occurrences1m + this.occurrences1mMinus;
    }

    public int getOccurrencesAllPlusMinusDifference() {
        return this.occurrencesAll + this.occurrencesAllMinus;
    }

    /**
     * Share of the plus sum in the PlusMinus total as a percentage: 5 and -2 give 500 / 7, about
     * 71.43, which decimalFormat then rounds to its pattern.
     */
    public String getOccurrences1dPercentage() {
        Log.v("CountKeeper", CLASS_NAME + "getOccurrences1dPercentage occurrences1d " + occurrences1d + " occurrences1dMinus " + occurrences1dMinus);
        return decimalFormat.format(occurrences1d * 100.0 / getOccurrences1dPlusMinus());
    }

    public String getOccurrences1wPercentage() {
        return decimalFormat.format(occurrences1w * 100.0 / getOccurrences1wPlusMinus());
    }

    public String getOccurrences1mPercentage() {
        return decimalFormat.format(occurrences1m * 100.0 / getOccurrences1mPlusMinus());
    }

    public String getOccurrencesAllPercentage() {
        return decimalFormat.format(occurrencesAll * 100.0 / getOccurrencesAllPlusMinus());
    }

    /**
     * Adding the two averages equals (plus + minus) / 7.0: sums 14 and -7 give 2 + -1, formatted
     * as 1.
     */
    public String getOccurrenceDailyAverageLastWeek() {
        return decimalFormat.format(avgDailyLastWeek + avgDailyLastWeekMinus);
    }

    public String getOccurrenceDailyAverageLastMonth() {
        return decimalFormat.format(avgDailyLastMonth + avgDailyLastMonthMinus);
    }

    /**
     * Same sum of the two averages, here taken over the span from getOccurrenceDaySpan rather than
     * a fixed day count.
     */
    public String getOccurrenceDailyAverageAllTime() {
        return decimalFormat.format(avgDailyAllTime + avgDailyAllTimeMinus);
    }
}
