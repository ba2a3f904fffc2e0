/*
 * Coroutine block that, once started in a scope, launches two child tasks into that scope. One
 * task passes the primary source and the other the secondary source, both together with the shared
 * holder. apply makes a copy bound to the given scope and completion and runs its single step. The
 * block itself returns the unit value at once, without waiting for either task.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

public final class StateCollector extends SuspendBlock implements TwoArgFunction {
    /**
     * Assigned only in newCopy. runStep reads it as the launch scope, so runStep needs an instance
     * made by newCopy.
     */
    public Object scope;
    public final StateHolder holder;
    public final PrimarySource primaryFlow;
    public final SecondarySource secondaryFlow;

    public StateCollector(StateHolder stateHolder, PrimarySource primarySource, SecondarySource secondarySource, Continuation continuation) {
        super(2, continuation);
        this.holder = stateHolder;
        this.primaryFlow = primarySource;
        this.secondaryFlow = secondarySource;
    }

    @Override
    public final Continuation newCopy(Continuation continuation, Object scope) {
        StateCollector stateCollector = new StateCollector(this.holder, this.primaryFlow, this.secondaryFlow, continuation);
        // The task scope passed in is kept so runStep can launch into it.
        stateCollector.scope = scope;
        return stateCollector;
    }

    @Override
    public final Object apply(Object scope, Object completion) {
        // The work runs on a fresh copy, so this instance's scope field is not changed by the
        // call.
        StateCollector stateCollector = (StateCollector) newCopy((Continuation) completion, (CoroutineScope) scope);
        VoidResult unit = VoidResult.INSTANCE;
        stateCollector.runStep(unit);
        return unit;
    }

    @Override
    public final Object runStep(Object result) {
        // The incoming result is checked before any task is launched.
        KtSupport.checkResult(result);
        CoroutineScope taskScope = (CoroutineScope) this.scope;
        // UNDISPATCHED starts each task on the current thread right away, running until its first
        // suspension, so both begin before runStep returns.
        CommonUtils.launch(taskScope, null, StartMode.UNDISPATCHED, new CollectTask(this.holder, this.primaryFlow, null, 0), 1);
        CommonUtils.launch(taskScope, null, StartMode.UNDISPATCHED, new IndexedTask(this.holder, this.secondaryFlow, null, 16), 1);
        return VoidResult.INSTANCE;
    }
}
