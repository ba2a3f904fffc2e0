/*
 * Adds focus support to a modifier. When enabled it appends a FocusableElement bound to the given
 * interaction source; when disabled it appends the empty modifier, so the chain is effectively
 * unchanged.
 */
package androidx.compose.foundation;

import unnamed.EmptyModifier;
import unnamed.MutableInteractionState;
import unnamed.UiModifier;

public abstract class FocusableKt {
    static {
        new FocusableInNonTouchModeElement();
    }

    public static final UiModifier focusable(UiModifier modifier, boolean enabled, MutableInteractionState interactionSource) {
        return modifier.then(enabled ? new FocusableElement(interactionSource) : EmptyModifier.INSTANCE);
    }
}
