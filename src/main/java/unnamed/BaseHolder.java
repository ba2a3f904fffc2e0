package unnamed;

public class BaseHolder {
    /** Returns value limited to the range min..max. */
    public static long clamp(long value, long min, long max) {
        // Example: clamp(15, 0, 10) = 10 and clamp(-3, 0, 10) = 0; if min > max, min is returned.
        return Math.max(min, Math.min(value, max));
    }
}
