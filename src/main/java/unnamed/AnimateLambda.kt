/*
 * Runs one of four fixed animations on an AnimatedValues owner as a two-argument suspend lambda
 * written out as an explicit state machine. invoke builds a fresh copy through create, and
 * invokeSuspend starts the animation chosen by kind. It returns the suspend marker if the
 * animation suspends and Unit once it is done. Kind 0 raises alpha to 1, kind 1 raises scale to 1,
 * kind 2 raises offset to 1, and any other kind lowers alpha to 0.
 */
package unnamed

import kotlin.coroutines.Continuation

class AnimateLambda(val owner: AnimatedValues, continuation: Continuation<Any?>, val kind: Int) :
    SuspendLambdaBase(2, continuation), TwoArgFunction {
    private var label = 0

    /**
     * The value argument is ignored. The copy shares owner and kind but starts at label 0, so each
     * invoke runs the animation anew.
     */
    override fun create(continuation: Continuation<Any?>, value: Any?): Continuation<Any?> {
        return AnimateLambda(owner, continuation, kind)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, completion: Any?): Any? {
        val coroutineScope = scope as CoroutineScope
        val continuation = completion as Continuation<Any?>
        // The scope is only cast, which throws for a non-CoroutineScope argument; the animation
        // never uses it.
        return (create(continuation, coroutineScope) as AnimateLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        // Label 1 means the animation has already run and resumed this frame; it only finishes.
        if (label != 0) {
            ResultChecks.throwOnFailure(result)
            return Unit
        }
        // Set before animating, so a resume after suspension takes the finishing branch above.
        label = 1
        when (this.kind) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                val anim = owner.alpha
                val spec = Vectors.tween(75, 2, Easings.standard)
                // Returning the suspend marker hands control back to the caller. When the
                // animation finishes, invokeSuspend is called again at label 1 and returns Unit.
                if (Animatable.animateTo(anim, 1.0f, spec, this, 12) == suspended) {
                    return suspended
                }
            }
            1 -> {
                ResultChecks.throwOnFailure(result)
                val anim = owner.scale
                val spec = Vectors.tween(225, 2, Easings.linear)
                if (Animatable.animateTo(anim, 1.0f, spec, this, 12) == suspended) {
                    return suspended
                }
            }
            2 -> {
                ResultChecks.throwOnFailure(result)
                val anim = owner.offset
                val spec = Vectors.tween(225, 2, Easings.standard)
                if (Animatable.animateTo(anim, 1.0f, spec, this, 12) == suspended) {
                    return suspended
                }
            }
            else -> {
                ResultChecks.throwOnFailure(result)
                val anim = owner.alpha
                val spec = Vectors.tween(150, 2, Easings.standard)
                if (Animatable.animateTo(anim, 0.0f, spec, this, 12) == suspended) {
                    return suspended
                }
            }
        }
        return Unit
    }
}
