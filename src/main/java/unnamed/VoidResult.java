package unnamed;

/** The unit value that lambdas return when they have nothing to return. */
public final class VoidResult {
    public static final VoidResult INSTANCE = new VoidResult();

    /**
     * The constructor is private, so INSTANCE is the only value and identity checks against it
     * hold.
     */
    private VoidResult() {
    }
}
