/*
 * Holds the composition local that supplies the default indication, and attaches an indication to
 * a modifier.
 */
package androidx.compose.foundation;

import unnamed.ComposedLambda;
import unnamed.IndicationNodeSpec;
import unnamed.IndicationSpec;
import unnamed.MathUtils;
import unnamed.MutableInteractionState;
import unnamed.SharedLambdas;
import unnamed.StaticLocal;
import unnamed.UiModifier;

public abstract class IndicationKt {
    public static final StaticLocal LocalIndication;

    static {
        LocalIndication = new StaticLocal(SharedLambdas.DEFAULT_INDICATION);
    }

    /**
     * A null indication returns the modifier untouched. A node-based spec becomes an
     * IndicationModifierElement. Any other spec is deferred to composition through a
     * ComposedLambda that captures the indication and the interaction source.
     */
    public static final UiModifier indication(UiModifier modifier, MutableInteractionState interactionSource, IndicationSpec indication) {
        if (indication == null) {
            return modifier;
        }
        if (indication instanceof IndicationNodeSpec) {
            return modifier.then(new IndicationModifierElement(interactionSource, (IndicationNodeSpec) indication));
        }
        return MathUtils.composed(modifier, new ComposedLambda(2, indication, interactionSource));
    }
}
