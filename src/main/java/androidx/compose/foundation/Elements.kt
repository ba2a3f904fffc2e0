package androidx.compose.foundation

import unnamed.IndicationSpec
import unnamed.MutableInteractionState
import unnamed.NoArgFunction
import unnamed.OutlineShape
import unnamed.PaintBrush
import unnamed.ScrollPosition
import unnamed.SemanticRole
import unnamed.UiModifier

/** Makes the node focusable, in touch mode too. */
data class FocusableElement(val interactionSource: MutableInteractionState?) : UiModifier

/** Draws the indication for the source's interactions over the content. */
data class IndicationModifierElement(val source: MutableInteractionState?, val indication: IndicationSpec) : UiModifier

/** Fills the shape behind the content with the brush if there is one, else with the colour; tag is kept as given. */
data class BackgroundElement(val color: Long, val brush: PaintBrush?, val shape: OutlineShape, val tag: Int) : UiModifier

/** When enabled, a click runs onClick; the label names the click action, the role the view's kind. */
data class ClickableElement(
    val source: MutableInteractionState?, val indication: IndicationSpec?, val enabled: Boolean,
    val onClickLabel: String?, val role: SemanticRole?, val onClick: NoArgFunction,
) : UiModifier

/**
 * Scroll semantics for the state on one axis; ComposedScrollBlock puts it first in the chain.
 */
data class ScrollSemanticsElement(val state: ScrollPosition, val isVertical: Boolean) : UiModifier

/** Lets the content scroll on the axis; the renderer puts it in a scroll view that keeps state.value. */
data class ScrollingLayoutElement(val state: ScrollPosition, val isVertical: Boolean) : UiModifier
