/*
 * Builds the scroll modifier chain inside a composition. It starts with a ScrollSemanticsElement,
 * wraps it with scrollable gesture handling driven by the same scroll state, then appends a
 * ScrollingLayoutElement. All three parts share the same direction.
 */
package androidx.compose.foundation;

import unnamed.LambdaBase;
import unnamed.ScrollOrientation;
import unnamed.ScrollPosition;
import unnamed.Scrollables;
import unnamed.TriFunction;
import unnamed.UiComposer;
import unnamed.UiModifier;

public final class ComposedScrollBlock extends LambdaBase implements TriFunction {
    public final ScrollPosition scrollState;
    public final boolean isVertical;

    public ComposedScrollBlock(ScrollPosition scrollState, boolean isVertical) {
        super(3);
        this.scrollState = scrollState;
        this.isVertical = isVertical;
    }

    @Override
    public final Object invoke(Object modifierIn, Object composerIn, Object changedIn) {
        UiModifier modifier = (UiModifier) modifierIn;
        UiComposer composer = (UiComposer) composerIn;
        ((Number) changedIn).intValue();
        composer.startGroup(1478351300);
        // The orientation is derived from isVertical, so true gives Vertical and false gives
        // Horizontal. The state's own interactions object is passed as the interaction source, so
        // scroll events are reported through that state.
        UiModifier result = Scrollables.scrollable(new ScrollSemanticsElement(this.scrollState, this.isVertical), this.scrollState, this.isVertical ? ScrollOrientation.Vertical : ScrollOrientation.Horizontal, true, null, this.scrollState.interactions, composer).then(new ScrollingLayoutElement(this.scrollState, this.isVertical));
        composer.endGroup(false);
        return result;
    }
}
