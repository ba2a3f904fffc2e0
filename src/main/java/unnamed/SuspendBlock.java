package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend block whose copies are made by newCopy and whose steps run in runStep. */
public abstract class SuspendBlock extends ContinuationImpl {
    public final int arity;

    public SuspendBlock(int arity, Continuation<Object> completion) {
        super(completion);
        this.arity = arity;
    }

    public abstract Continuation<Object> newCopy(Continuation<Object> completion, Object value);

    public abstract Object runStep(Object result);

    @Override
    public final Object invokeSuspend(Object result) {
        // This is final, so every step goes through runStep.
        return runStep(result);
    }
}
