package unnamed;

/**
 * A three-argument function. Implementors override either name; each defaults to the other.
 */
public interface TriFunction {
    /**
     * An implementor must override one of the two methods. Overriding neither makes them call each
     * other until StackOverflowError.
     */
    default Object invoke(Object first, Object second, Object third) {
        return apply(first, second, third);
    }

    default Object apply(Object first, Object second, Object third) {
        return invoke(first, second, third);
    }
}
