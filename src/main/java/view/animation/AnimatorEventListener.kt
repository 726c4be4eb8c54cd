package view.animation

import android.animation.Animator

/**
 * An Animator.AnimatorListener that does nothing; subclasses override only the callbacks they need.
 */
open class AnimatorEventListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) {}
    override fun onAnimationEnd(animation: Animator?) {}
    override fun onAnimationCancel(animation: Animator?) {}
    override fun onAnimationRepeat(animation: Animator?) {}
}
