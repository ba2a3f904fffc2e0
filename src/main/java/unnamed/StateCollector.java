package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend block that starts two child collectors, one per source, in the given scope.
 */
public final class StateCollector extends SuspendBlock implements TwoArgFunction {
    public Object state;
    public final StateHolder scope;
    public final PrimarySource primaryFlow;
    public final SecondarySource secondaryFlow;

    public StateCollector(StateHolder stateHolder, PrimarySource primarySource, SecondarySource secondarySource, Continuation continuation) {
        super(2, continuation);
        this.scope = stateHolder;
        this.primaryFlow = primarySource;
        this.secondaryFlow = secondarySource;
    }

    @Override
    public final Continuation newCopy(Continuation continuation, Object obj) {
        StateCollector stateCollector = new StateCollector(this.scope, this.primaryFlow, this.secondaryFlow, continuation);
        // The task scope passed in is kept as state so runStep can launch into it.
        stateCollector.state = obj;
        return stateCollector;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // Each call works on a fresh copy bound to the new continuation, so one instance can be
        // run more than once.
        StateCollector stateCollector = (StateCollector) newCopy((Continuation) obj2, (CoroutineScope) obj);
        VoidResult unit = VoidResult.INSTANCE;
        stateCollector.runStep(unit);
        return unit;
    }

    @Override
    public final Object runStep(Object obj) {
        KtSupport.checkResult(obj);
        CoroutineScope taskScope = (CoroutineScope) this.state;
        // Both launches start undispatched, so each collector runs at once until its first
        // suspension, primary first.
        CommonUtils.launch(taskScope, null, StartMode.UNDISPATCHED, new CollectTask(this.scope, this.primaryFlow, null, 0), 1);
        CommonUtils.launch(taskScope, null, StartMode.UNDISPATCHED, new IndexedTask(this.scope, this.secondaryFlow, null, 16), 1);
        return VoidResult.INSTANCE;
    }
}
