package unnamed;

/**
 * A one-argument function. Implementors override either name; each defaults to the other.
 */
public interface FrameAction {
    /**
     * An implementor must override at least one of the two, or they call each other until
     * StackOverflowError.
     */
    default Object invoke(Object value) {
        return apply(value);
    }

    default Object apply(Object value) {
        return invoke(value);
    }
}
