/*
 * Per-day tally that pairs an int day key with two separate counts, one built from increments and
 * one from decrements; instances sort by day and are merged by adding another instance's matching
 * count.
 */
package co.prilevia.secco.countkeeper.datamodel;

public class AggregatedBO implements Comparable<AggregatedBO> {
    private final int dayInt;
    private int occurrences;
    private int occurrencesMinus;

    AggregatedBO(int dayInt, int occurrences, int occurrencesMinus) {
        this.dayInt = dayInt;
        this.occurrences = occurrences;
        this.occurrencesMinus = occurrencesMinus;
    }

    /**
     * occurrencesMinus keeps Java's default of 0, so a day built this way starts with both counts
     * at zero.
     */
    AggregatedBO(int day) {
        this.dayInt = day;
        this.occurrences = 0;
    }

    AggregatedBO(AggregatedBO bo) {
        this.dayInt = bo.dayInt;
        this.occurrences = bo.occurrences;
        this.occurrencesMinus = bo.occurrencesMinus;
    }

    public int getDayInt() {
        return dayInt;
    }

    public int getOccurrences() {
        return occurrences;
    }

    public int getOccurrencesMinus() {
        return occurrencesMinus;
    }

    public int getOccurrencesPlusMinus() {
        return occurrences + occurrencesMinus;
    }

    /**
     * Adds only the other instance's occurrences and ignores its occurrencesMinus, e.g. 3 merged
     * with an instance holding (2, 5) gives 5.
     */
    void incrementBy(AggregatedBO bo) {
        this.occurrences += bo.getOccurrences();
    }

    /**
     * Counterpart of incrementBy that adds only occurrencesMinus.
     */
    void decrementBy(AggregatedBO bo) {
        this.occurrencesMinus += bo.getOccurrencesMinus();
    }

    @Override
    public String toString() {
        return "ChartDayBO{" +
                ", dayInt=" + dayInt +
                ", occurrences=" + occurrences +
                ", occurrencesMinus=" + occurrencesMinus +
                '}';
    }

    @Override
    public int compareTo(AggregatedBO o) {
        return this.getDayInt() - o.getDayInt();
    }
}
