/*
 * Builds a click modifier inside a composition for an indication that is not node-based. It
 * remembers one MutableInteractionState across recompositions, attaches the indication to it, then
 * chains a ClickableElement that reports to that same state. FoundationModifiers.clickable uses it
 * when such an indication comes with no interaction source.
 */
package androidx.compose.foundation;

import unnamed.ComposerSentinel;
import unnamed.EmptyModifier;
import unnamed.IndicationSpec;
import unnamed.LambdaBase;
import unnamed.MutableInteractionState;
import unnamed.NoArgFunction;
import unnamed.SemanticRole;
import unnamed.TriFunction;
import unnamed.UiComposer;
import unnamed.UiModifier;

public final class ComposedClickableBlock extends LambdaBase implements TriFunction {
    public final IndicationSpec indication;
    public final boolean enabled;
    public final String label;
    public final SemanticRole role;
    public final NoArgFunction onClick;

    public ComposedClickableBlock(IndicationSpec indication, boolean enabled, String label, SemanticRole role, NoArgFunction onClick) {
        super(3);
        this.indication = indication;
        this.enabled = enabled;
        this.label = label;
        this.role = role;
        this.onClick = onClick;
    }

    @Override
    public final Object invoke(Object modifierIn, Object composerIn, Object changedIn) {
        UiModifier modifier = (UiModifier) modifierIn;
        UiComposer composer = (UiComposer) composerIn;
        ((Number) changedIn).intValue();
        // The group opened here must be closed by the endGroup call below before returning, or the
        // composer's group structure is left unbalanced.
        composer.startGroup(-1525724089);
        Object rememberedValue = composer.rememberedValue();
        // On the first composition the slot holds the EMPTY sentinel, so a new state is created
        // and stored. Later recompositions read back the same instance, so the indication and the
        // click element keep sharing one source.
        if (rememberedValue == ComposerSentinel.EMPTY) {
            rememberedValue = new MutableInteractionState();
            composer.updateRememberedValue(rememberedValue);
        }
        MutableInteractionState interactionSource = (MutableInteractionState) rememberedValue;
        UiModifier indicated = IndicationKt.indication(EmptyModifier.INSTANCE, interactionSource, this.indication);
        // The indication argument is null because the indication was already attached by the
        // modifier above; passing it again would apply it twice.
        UiModifier result = indicated.then(new ClickableElement(interactionSource, null, this.enabled, this.label, this.role, this.onClick));
        composer.endGroup(false);
        return result;
    }
}
