package unnamed;

/**
 * A two-argument function. Implementors override either name; each defaults to the other.
 */
public interface TwoArgFunction {
    /**
     * Override invoke or apply. With neither overridden, the two recurse into each other until
     * StackOverflowError.
     */
    default Object invoke(Object first, Object second) {
        return apply(first, second);
    }

    default Object apply(Object first, Object second) {
        return invoke(first, second);
    }
}
