/*
 * Walks from first toward last by step; hasNext is false at once when the range is empty.
 */
package ranges;

public final class StepRangeIterator {
    private final int step;
    private final int last;
    private int next;
    public boolean hasNext;

    public StepRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        this.next = first;
        this.hasNext = step > 0 ? first <= last : first >= last;
    }

    public int nextInt() {
        int value = next;
        // Stopping on an exact hit of last keeps next from stepping past it. For 1..5 with step 2,
        // the calls yield 1, 3 and 5.
        if (value == last) {
            hasNext = false;
        } else {
            next += step;
            hasNext = step > 0 ? next <= last : next >= last;
        }
        return value;
    }
}
