/*
 * Stores an inclusive range's bounds and step. Each iterator call starts a fresh walk from first,
 * so one range can be walked more than once.
 */
package ranges;

/**
 * The ints from first to last inclusive, step apart.
 */
public final class StepRange {
    public final int first;
    public final int last;
    public final int step;

    public StepRange(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public StepRangeIterator iterator() {
        return new StepRangeIterator(first, last, step);
    }
}
