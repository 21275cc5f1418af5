/*
 * Implements all four Animator.AnimatorListener callbacks as no-ops, so callers get a listener
 * that ignores every animation event.
 */
package app.asset.node

import android.animation.Animator

class EmptyAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

}
