/*
 * Shared helpers for deducing a shutdown: a ShutdownVerdict meaning no outcome, a time comparison
 * that treats zero or negative values as unknown, and a clean-exit predicate.
 */
package app.boot;

public abstract class ShutdownChecks {
    public static final ShutdownVerdict NONE = new ShutdownVerdict(ShutdownOutcome.NINGUNO, false);

    public static boolean isAfter(long candidate, long reference) {
        return candidate > 0 && reference > 0 && candidate > reference;
    }

    public static boolean isCleanExit(boolean first, boolean second, boolean third, boolean fourth, boolean fifth, int count) {
        return first && second && !third && !fourth && !fifth && count == 0;
    }
}
