package unnamed;

/** Another name of LambdaBase. */
public abstract class ArityLambda extends LambdaBase {
    /**
     * Arity is the number of arguments invoke takes, such as the 3 the composed blocks pass.
     */
    public ArityLambda(int arity) {
        super(arity);
    }
}
