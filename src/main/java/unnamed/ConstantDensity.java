/*
 * Context element that reports a display density read from a float state that starts at 1.0. fold
 * applies the operation once with this element, and minusKey, plus and get defer to shared
 * context-element defaults.
 */
package unnamed;

public final class ConstantDensity implements DensityProvider {

    public final FloatStateHolder densityValue = StateFactory.floatState(1.0f);

    @Override
    public final ContextChain minusKey(ContextKey key) {
        return ContextElementDefaults.minusKey(this, key);
    }

    @Override
    public final float getDensity() {
        return this.densityValue.getFloat();
    }

    @Override
    public final Object fold(Object initial, PairCallback operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final ContextChain plus(ContextChain context) {
        return ContextElementDefaults.plus(this, context);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return ContextElementDefaults.get(this, key);
    }
}
