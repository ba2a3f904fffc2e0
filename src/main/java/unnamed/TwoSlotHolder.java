/*
 * Holds two ChannelSlot instances, x and y, created anew for every holder.
 */
package unnamed;

public final class TwoSlotHolder extends BaseHolder {
   public final ChannelSlot x = new ChannelSlot();
   public final ChannelSlot y = new ChannelSlot();
}
