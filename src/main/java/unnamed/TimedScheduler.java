/*
 * Declares scheduling hooks in which only schedule must be implemented; by default nextDelay
 * returns 0 and both delayed-value methods return UnpipedValue(0L).
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface TimedScheduler {
    default long nextDelay(long delay, int level) {
        return 0;
    }

    default Object delayedValue(long value, Continuation continuation) {
        return new UnpipedValue(0L);
    }

    default Object delayedValueRange(long lowExclusive, long highInclusive, Continuation continuation) {
        return new UnpipedValue(0L);
    }

    long schedule(long delay, long period, int repetitions);
}
