package app.asset.node

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.remote.config.RemoteDataManager
import app.remote.config.event.EventReporter
import com.bytedance.applog.tracker.Tracker
import com.solrarix.vs.bestfaster.R
import com.tencent.mmkv.MMKV
import e.h.a.a.a.c_2
import ui.holder.b

class NodeListAdapter(list: List<NetNodeInfo>) :
    c_2<NetNode, b>(list) {
    val mmkv by lazy { MMKV.mmkvWithID("MAIN", 2) }
    /**
     * Restores the selection from the same key the click handler writes.
     */
    var selectedId: String? = mmkv.decodeString("SELECTED_SERVER")

    /**
     * A null item leaves the holder unbound.
     */
    override fun j(holder: b, position: Int, item: NetNode?) {
        holder.let {
            item?.let { node ->
                it.e<TextView>(R.id.tv_country_name).text = node.country
                it.e<TextView>(R.id.tv_speed).text = node.pingSpeed
                it.e<ImageView>(R.id.iv_country).setImageResource(node.flagResource)
                // Row highlight and status icon both follow selectedId, so they always agree.
                holder.itemView.setSelected(node.id == selectedId)
                holder.e<View>(R.id.iv_status)
                    .visibility = if (node.id == selectedId) View.VISIBLE else View.GONE
                // The new id is stored before reporting and refreshing, so the saved selection
                // survives a restart.
                holder.itemView.setOnClickListener {
                    Tracker.onClick(it);
                    selectedId = node.id
                    mmkv.f("SELECTED_SERVER", selectedId)
                    EventReporter.getInstance().report("vpn_select", mapOf("curid" to selectedId))
                    // A full refresh is needed so the previously selected row loses its highlight.
                    notifyDataSetChanged()
                    RemoteDataManager.settingsLiveData.selectNode(node.id)
                }
            }
        }
    }
}
