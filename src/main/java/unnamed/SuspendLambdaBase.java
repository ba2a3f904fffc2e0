package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A suspend lambda: invoke builds a fresh copy through create and runs its invokeSuspend from the
 * start. Written in Java so that subclasses may take the completion as nullable or not.
 */
public abstract class SuspendLambdaBase extends ContinuationImpl {
    public final int arity;

    public SuspendLambdaBase(int arity, Continuation<Object> completion) {
        super(completion);
        this.arity = arity;
    }

    /**
     * Throws unless overridden, so a lambda without create fails as soon as it is started.
     */
    public Continuation<Object> create(Continuation<Object> completion, Object value) {
        throw new UnsupportedOperationException("create has not been overridden");
    }
}
