package unnamed;

/** Base of the lambda objects; keeps the number of arguments they take. */
public abstract class LambdaBase {
    /**
     * Fixed at construction.
     */
    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }
}
