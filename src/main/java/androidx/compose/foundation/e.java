package androidx.compose.foundation;

import unnamed.LambdaBase;
import unnamed.ScrollOrientation;
import unnamed.ScrollPosition;
import unnamed.Scrollables;
import unnamed.TriFunction;
import unnamed.UiComposer;
import unnamed.UiModifier;

/**
 * Composed block building a scroll modifier for one axis from a scroll state.
 */
public final class e extends LambdaBase implements TriFunction {
    public final ScrollPosition e;
    public final boolean f;

    public e(ScrollPosition scrollState, boolean isVertical) {
        super(3);
        this.e = scrollState;
        this.f = isVertical;
    }

    @Override
    public final Object invoke(Object modifierIn, Object composerIn, Object changedIn) {
        UiModifier modifier = (UiModifier) modifierIn;
        UiComposer composer = (UiComposer) composerIn;
        ((Number) changedIn).intValue();
        // Group keys must stay constant across compositions; endGroup below closes this group.
        composer.startGroup(1478351300);
        ScrollPosition scrollState;
        boolean isVertical;
        // Semantics come first, then scrollable input on the chosen axis, then the layout element
        // that offsets content; the scroll state's own interaction source feeds the scrollable.
        UiModifier result = Scrollables.scrollable(new ScrollSemanticsElement(scrollState = this.e, isVertical = this.f), scrollState, isVertical ? ScrollOrientation.Vertical : ScrollOrientation.Horizontal, true, null, scrollState.interactions, composer).then(new ScrollingLayoutElement(scrollState, isVertical));
        composer.endGroup(false);
        return result;
    }
}
