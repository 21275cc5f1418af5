/*
 * A full-width Dialog configured entirely by a Builder. onCreate inflates the layout, wires click
 * listeners and RecyclerView layout managers and adapters by view id, then runs showAction. Clicks
 * pass through dispatchClick to Tracker and then to clickAction, and every dismissal reaches
 * dismissAction through the dismiss listener. When anchorViewId is set, the anchor view scales in
 * from 0 to 1 over 100 ms on create. In that case dismiss() first shrinks and fades the view from
 * 1 to 0.3 over 50 ms before the dialog really closes. Fill the Builder before show(), because
 * onCreate reads it only then.
 */
package app.asset

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker

class EasyDialog(
    val activity: Activity,
    theme: Int = 0,
    val builder: Builder,
    flags: Int = 0,
) : Dialog(activity, theme) {
    /**
     * Computed once, through AnchorRectProvider, the first time it is read. It keeps the bounds
     * from that moment and does not follow later layout changes.
     */
    private val anchorRect by lazy(AnchorRectProvider(this))

    override fun show() {
        // Skips showing while a FragmentActivity is below CREATED, which includes INITIALIZED and
        // DESTROYED. Other Activity types always show.
        if (activity is FragmentActivity && activity.lifecycle.currentState < Lifecycle.State.CREATED) {
            return
        }
        super.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with a null root, so its root layout params do not apply; the
        // window attributes below size the dialog instead.
        setContentView(View.inflate(context, builder.layoutRes, null))
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val windowLayout = attributes

            // Width always fills the window.
            windowLayout.width = WindowManager.LayoutParams.MATCH_PARENT
            windowLayout.height = if (builder.matchParentHeight) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            // The attributes must be assigned back for the window to apply the changed width and
            // height.
            attributes = windowLayout
            setGravity(Gravity.CENTER)
        }
        // Every id must exist in the inflated layout, because the lookup result is used without a
        // null check.
        builder.clickViewIds.forEach {
            val view = findViewById<View>(it)
            view.setOnClickListener { dispatchClick(this, view) }
        }
        builder.layoutManagerPairs.forEach {
            findViewById<RecyclerView>(it.first).layoutManager = it.second
        }
        builder.adapterPairs.forEach {
            findViewById<RecyclerView>(it.first).adapter = it.second
        }
        // Dismissal by cancel or back press also reaches this listener, which passes the decor
        // view to dismissAction.
        setOnDismissListener { dispatchDismiss(this, it) }
        // showAction runs once per creation, after the click listeners, layout managers and
        // adapters are wired.
        builder.showAction(window!!.decorView, this)
        setCancelable(!builder.disableCancel)
        // -1 is the Builder default and means no anchor animation.
        if (builder.anchorViewId != -1) {
            val anchorValueAnimator = ValueAnimator.ofFloat(0f,1f)
            anchorValueAnimator.duration = 100
            anchorValueAnimator.addUpdateListener { applyAnimatedScale(this, it) }
            anchorValueAnimator.interpolator = LinearInterpolator()
            anchorValueAnimator.start()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    /**
     * With an anchor set, the real dismissal waits for the end of a 50 ms shrink-and-fade
     * animation.
     */
    override fun dismiss() {
        if (builder.anchorViewId != -1) {
            val anchorValueAnimator = ValueAnimator.ofFloat(1f,0.3f)
            anchorValueAnimator.duration = 50
            anchorValueAnimator.addUpdateListener { applyAnimatedScaleAlpha(this, it) }
            anchorValueAnimator.interpolator = LinearInterpolator()
            anchorValueAnimator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    // Calls Dialog.dismiss directly, skipping this override so the animation does
                    // not start again.
                    super@EasyDialog.dismiss()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {
                }

            })
            anchorValueAnimator.start()
        }else{
            super.dismiss()
        }
    }

    private fun dispatchClick(easyDialog: EasyDialog, view: View) {
        Tracker.onClick(view)
        easyDialog.builder.clickAction(view, easyDialog)
    }
    /**
     * Sets both scales to the animator's current value, which runs linearly from 0 to 1. For
     * example, it is 0.5 halfway through the 100 ms.
     */
    private fun applyAnimatedScale(easyDialog: EasyDialog, anim: ValueAnimator){
        val ratio = anim.animatedValue as Float
        easyDialog.findViewById<View>(easyDialog.builder.anchorViewId).let {
            it.scaleX = ratio
            it.scaleY = ratio
        }
    }
    /**
     * One value drives both scale and alpha, so after 50 ms the anchor is at 30 percent size and
     * 30 percent opacity when the dialog closes.
     */
    private fun applyAnimatedScaleAlpha(easyDialog: EasyDialog, anim: ValueAnimator){
        val ratio = anim.animatedValue as Float
        easyDialog.findViewById<View>(easyDialog.builder.anchorViewId).let {
            it.scaleX = ratio
            it.scaleY = ratio
            it.alpha = ratio
        }
    }

    private fun dispatchDismiss(easyDialog: EasyDialog, dialogInterface: DialogInterface) {
        easyDialog.builder.dismissAction(easyDialog.window!!.decorView, easyDialog)
    }

    /**
     * Mutable settings that onCreate, dismiss and the dispatch helpers read; -1 in an id field
     * means unset.
     */
    class Builder {
        @LayoutRes
        var layoutRes: Int = -1
        var clickViewIds = mutableListOf<Int>()
        var adapterPairs = mutableListOf<Pair<Int, RecyclerView.Adapter<out RecyclerView.ViewHolder>>>()
        var layoutManagerPairs = mutableListOf<Pair<Int, RecyclerView.LayoutManager>>()
        var clickAction: (View, EasyDialog) -> Unit = DialogViewActionNoop
        var showAction: (View, EasyDialog) -> Unit = DialogViewActionShow
        var dismissAction: (View, EasyDialog) -> Unit = DialogViewActionDismiss
        var disableCancel: Boolean = false
        var matchParentHeight: Boolean = false
        // id of the view whose bounds in the window are measured
        var rectViewId = -1
        /**
         * When not -1, the view with this id scales in on create and shrinks out on dismiss.
         */
        var anchorViewId = -1
    }
}
