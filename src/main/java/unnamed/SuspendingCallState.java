package unnamed;

import kotlin.coroutines.Continuation;

public final class SuspendingCallState extends ContinuationImpl {
   public SuspendFunction producer;
   public SlotState slot;
   public ChannelHandle channel;
   public JobHandle job;
   public Object savedValue;
   public final SuspendFunction owner;
   public int label;
   public Object result;

   public SuspendingCallState(SuspendFunction owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override public final Object invokeSuspend(Object value) {
      // Setting the sign bit tells the owner's run that it is resuming this frame rather than
      // starting a new call.
      label |= Integer.MIN_VALUE;
      result = value;
      // The owner reads label and result from this state to continue where it left off; what it
      // returns, a value or the suspend marker, is this frame's outcome.
      return owner.run(null, this);
   }

}
