/*
 * Holds the settings for one widget as plain ints, with a default and a set of option codes for
 * each setting. The fields are package-private, and WidgetPreviewFragment writes them directly.
 */
package co.prilevia.secco.countkeeper.widget;

/**
 * WidgetSettingsBO - hold selected {@link WidgetPreviewFragment} settings
 *
 */
public class WidgetSettingsBO {

    // region Fields

    static final int DEFAULT_COUNTER = -1;
    static final int DEFAULT_TAP = 1;
    static final int DEFAULT_BADGE = 1;
    static final int DEFAULT_DOUBLE_STATS = 1;

    /**
     * Several option codes reuse the defaults: the default tap action is increment, the default
     * badge is today, totals are the default double stats, and no badge shares -1 with the
     * no-counter default.
     */
    static final int ACTION_INCREMENT = DEFAULT_TAP;
    static final int ACTION_OPEN_CHARTS = 2;
    static final int ACTION_OPEN_APP = 3;

    static final int BADGE_NONE = DEFAULT_COUNTER;
    static final int BADGE_TODAY = DEFAULT_BADGE;
    static final int BADGE_WEEK = 7;
    static final int BADGE_MONTH = 30;
    static final int BADGE_ALL = 9999;

    static final int DOUBLE_STATS_TOTALS = DEFAULT_DOUBLE_STATS;
    static final int DOUBLE_STATS_SUCCESS_PERCENTAGE = 2;
    static final int DOUBLE_STATS_AVERAGES = 3;

    /**
     * -1 means that no counter has been chosen yet.
     */
    int counterID =     DEFAULT_COUNTER;
    int actionOnTap =   DEFAULT_TAP;
    int singleWidgetBadge = DEFAULT_BADGE;
    int doubleWidgetStats = DEFAULT_DOUBLE_STATS;

    // endregion

    @Override
    public String toString() {
        return "WidgetSettingsBO{" +
                "counterID=" + this.counterID +
                ", actionOnTap=" + this.actionOnTap +
                ", singleWidgetBadge=" + this.singleWidgetBadge +
                ", doubleWidgetStats=" + this.doubleWidgetStats +
                '}';
    }
}
