/*
 * Public factories for background and click modifiers. clickable chooses a path by indication
 * type. A node-based indication goes straight into ClickableElement, and null means no indication.
 * Any other indication is first attached through IndicationKt, either with the caller's
 * interaction source or, when none is given, through a composed block that remembers its own. The
 * mask-taking variants treat a set bit as an omitted argument and substitute a default value.
 */
package androidx.compose.foundation;

import unnamed.ClickableModifierFactory;
import unnamed.EmptyModifier;
import unnamed.IndicationNodeSpec;
import unnamed.IndicationSpec;
import unnamed.MathUtils;
import unnamed.MutableInteractionState;
import unnamed.NoArgFunction;
import unnamed.OutlineShape;
import unnamed.PaintBrush;
import unnamed.SemanticRole;
import unnamed.Shapes;
import unnamed.UiModifier;

public abstract class FoundationModifiers {
    public static UiModifier background(UiModifier modifier, PaintBrush brush) {
        // The brush variant passes a color of 0L and always uses a rectangle shape; the color
        // variant passes no brush.
        return modifier.then(new BackgroundElement(0L, brush, Shapes.RECTANGLE, 1));
    }

    public static final UiModifier background(UiModifier modifier, long color, OutlineShape shape) {
        return modifier.then(new BackgroundElement(color, null, shape, 2));
    }

    public static final UiModifier clickable(UiModifier modifier, MutableInteractionState interactionSource, IndicationSpec indication, boolean enabled, String label, SemanticRole role, NoArgFunction onClick) {
        UiModifier clickModifier;
        if (indication instanceof IndicationNodeSpec) {
            clickModifier = new ClickableElement(interactionSource, indication, enabled, label, role, onClick);
        } else if (indication == null) {
            clickModifier = new ClickableElement(interactionSource, null, enabled, label, role, onClick);
        } else {
            EmptyModifier companion = EmptyModifier.INSTANCE;
            // Both branches pass null as the element's indication because it is already attached
            // in front. Without a source, the work goes through composed so that a source can be
            // remembered during composition.
            clickModifier = interactionSource != null ? IndicationKt.indication(companion, interactionSource, indication).then(new ClickableElement(interactionSource, null, enabled, label, role, onClick)) : MathUtils.composed(companion, new ComposedClickableBlock(indication, enabled, label, role, onClick));
        }
        return modifier.then(clickModifier);
    }

    /**
     * Bit 16 of mask means the role argument was not supplied, so null is passed instead;
     * label is always null here.
     */
    public static UiModifier clickableWithDefaults(UiModifier modifier, MutableInteractionState interactionSource, IndicationSpec indication, boolean enabled, SemanticRole role, NoArgFunction onClick, int mask) {
        return clickable(modifier, interactionSource, indication, enabled, null, (mask & 16) != 0 ? null : role, onClick);
    }

    public static UiModifier composedClickable(UiModifier modifier, boolean enabled, String label, NoArgFunction onClick, int mask) {
        // Example: with mask 3, enabled becomes true and label becomes null, whatever was passed.
        // With mask 0, both values are used as passed.
        boolean enabledValue = (mask & 1) != 0 ? true : enabled;
        String labelValue = (mask & 2) != 0 ? null : label;
        return MathUtils.composed(modifier, new ClickableModifierFactory(enabledValue, labelValue, onClick));
    }
}
