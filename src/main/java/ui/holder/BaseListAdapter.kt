/*
 * Gives RecyclerView adapters one row layout and a fixed data list, so a subclass only implements
 * convert to fill in a row.
 */
package ui.holder

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose rows all inflate layoutRes; subclasses bind each item in convert.
 */
abstract class BaseListAdapter<T>(@LayoutRes private val layoutRes: Int, val data: List<T>) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Every view type inflates the same layoutRes; viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(layoutRes, parent)

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull passes null instead of throwing when position is past the end of data, so
        // convert must accept a null item.
        convert(holder, position, data.getOrNull(position))
    }

    abstract fun convert(holder: BaseViewHolder, position: Int, item: T?)
}
