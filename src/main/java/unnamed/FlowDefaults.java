package unnamed;

public abstract class FlowDefaults {
    public static final int defaultConcurrency;

    static {
        // The configured value, 16 unless the property sets another.
        defaultConcurrency = (int) ConfigReader.readLong("kotlinx.coroutines.flow.defaultConcurrency", 16L, 1L, Integer.MAX_VALUE);
    }
}
