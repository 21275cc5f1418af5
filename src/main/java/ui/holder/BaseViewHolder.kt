/*
 * Inflates the given layout against the parent without attaching it, and caches child views by id
 * after their first lookup.
 */
package ui.holder

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(resId: Int, parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
                resId, parent, false
        )
) {

    private val views: SparseArray<View> = SparseArray()

    /**
     * Checks the SparseArray first and falls back to findViewById. A missing id throws
     * IllegalStateException, and the cast to T is unchecked.
     */
    fun <T : View> findView(id: Int): T {
        var view: View? = views.get(id) ?: itemView.findViewById<View>(id)?.also {
            views.put(id, it)
        }
        return checkNotNull(view) {
            "No view found with id $id"
        } as T
    }
}
