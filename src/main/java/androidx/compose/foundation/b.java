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

/**
 * Composed block used when the indication is not node-based and the caller supplied no interaction
 * source.
 */
public final class b extends LambdaBase implements TriFunction {
    public final IndicationSpec e;
    public final boolean f;
    public final String g;
    public final SemanticRole h;
    public final NoArgFunction i;

    public b(IndicationSpec indication, boolean enabled, String label, SemanticRole onLongClick, NoArgFunction onClick) {
        super(3);
        this.e = indication;
        this.f = enabled;
        this.g = label;
        this.h = onLongClick;
        this.i = onClick;
    }

    @Override
    public final Object invoke(Object modifierIn, Object composerIn, Object changedIn) {
        UiModifier modifier = (UiModifier) modifierIn;
        UiComposer composer = (UiComposer) composerIn;
        ((Number) changedIn).intValue();
        composer.startGroup(-1525724089);
        // The remembered interaction source survives recomposition, so indication and clicks keep
        // observing the same presses instead of a fresh source each pass.
        Object rememberedValue = composer.rememberedValue();
        if (rememberedValue == ComposerSentinel.EMPTY) {
            rememberedValue = new MutableInteractionState();
            composer.updateRememberedValue(rememberedValue);
        }
        MutableInteractionState interactionSource = (MutableInteractionState) rememberedValue;
        // Indication is applied before the click element so both share this one source.
        UiModifier indicated = IndicationKt.indication(EmptyModifier.INSTANCE, interactionSource, this.e);
        SemanticRole onLongClick = this.h;
        NoArgFunction onClick = this.i;
        boolean enabled = this.f;
        String label = this.g;
        UiModifier result = indicated.then(new ClickableElement(interactionSource, null, enabled, label, onLongClick, onClick));
        // Must pair with startGroup above; an unbalanced group corrupts the composition.
        composer.endGroup(false);
        return result;
    }
}
