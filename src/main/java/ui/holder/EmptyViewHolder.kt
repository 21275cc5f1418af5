/*
 * Wraps a caller-supplied FrameLayout as an empty-state row whose bindView does nothing.
 */
package ui.holder

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(val emptyLayout: FrameLayout) :
        RecyclerView.ViewHolder(emptyLayout) {
    /**
     * 空布局无需绑定
     */
    fun bindView(view: View) {

    }
}
