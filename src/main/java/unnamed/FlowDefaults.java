package unnamed;

public abstract class FlowDefaults {
    public static final int defaultConcurrency;

    static {
        // Always zero; the configured value read below is discarded.
        defaultConcurrency = 0;
        // The property is read, but its value is not stored.
        ConfigReader.readLong("kotlinx.coroutines.flow.defaultConcurrency", 16L, 1L, 2147483647L);
    }
}
