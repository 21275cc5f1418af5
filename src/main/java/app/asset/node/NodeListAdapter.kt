/*
 * Binds server rows into item_net_node and tracks one selected server id, stored in the
 * multi-process MMKV instance "MAIN" under "SELECTED_SERVER". Clicking a row saves its id, logs a
 * "vpn_select" event, rebinds every row and publishes the id through
 * RemoteDataManager.settingsLiveData.
 */
package app.asset.node

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.remote.config.RemoteDataManager
import app.remote.config.events.EventReporter
import com.bytedance.applog.tracker.Tracker
import com.solrarix.vs.bestfaster.R
import com.tencent.mmkv.MMKV
import ui.holder.BaseListAdapter
import ui.holder.BaseViewHolder

class NodeListAdapter(list: List<NetNodeInfo>) :
    BaseListAdapter<NetNode>(R.layout.item_net_node, list) {
    val mmkv by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    /**
     * The selection is read once, when the adapter is built. If nothing was saved, it is null and
     * no row shows as selected.
     */
    var selectedId: String? = mmkv.decodeString("SELECTED_SERVER")

    override fun convert(holder: BaseViewHolder, position: Int, item: NetNode?) {
        holder.let {
            item?.let { node ->
                it.findView<TextView>(R.id.tv_country_name).text = node.country
                it.findView<TextView>(R.id.tv_speed).text = node.pingSpeed
                it.findView<ImageView>(R.id.iv_country).setImageResource(node.flagResource)
                // Selection is matched by id, so two nodes with the same id would both show as
                // selected.
                holder.itemView.setSelected(node.id == selectedId)
                holder.findView<View>(R.id.iv_status)
                    .visibility = if (node.id == selectedId) View.VISIBLE else View.GONE
                holder.itemView.setOnClickListener {
                    Tracker.onClick(it);
                    selectedId = node.id
                    mmkv.encode("SELECTED_SERVER", selectedId)
                    EventReporter.getInstance().logEventWithParams("vpn_select", mapOf("curid" to selectedId))
                    // A full rebind is needed so the previously selected row clears its highlight
                    // and status icon.
                    notifyDataSetChanged()
                    RemoteDataManager.settingsLiveData.value = node.id
                }
            }
        }
    }
}
