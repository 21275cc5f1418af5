/*
 * Implements all four Animator.AnimatorListener callbacks with empty bodies, so the listener
 * reacts to no animation event and ignores the animator it is given.
 */
package app.asset

import android.animation.Animator

/**
 * 自定义空监听事件
 */
class EmptyAnimatorListener : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        // 动画开始时要执行的操作
    }

    override fun onAnimationEnd(animation: Animator) {
        // 动画结束时要执行的操作
    }

    override fun onAnimationCancel(animation: Animator) {
        // 动画取消时要执行的操作
    }

    override fun onAnimationRepeat(animation: Animator) {
        // 动画重复时要执行的操作
    }
}
