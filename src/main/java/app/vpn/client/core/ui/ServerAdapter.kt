package app.vpn.client.core.ui

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.drag.helper.base.ItemTouchCallback
import app.remote.config.ConfigMigrator
import app.remote.config.RemoteDataManager
import app.ui.binding.ItemRecyclerFooterBinding
import app.ui.binding.ItemRecyclerMainBinding
import app.util.DataUtil
import app.vpn.client.core.util.ConfigHelper
import app.vpn.client.core.util.ServerStore
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.ui.MActivity
import com.solrarix.vs.bestfaster.ui.SServerActivity
import java.util.Collections

/**
 * The main screen's server list: a row per server of MainViewModel.serversCache, then a footer.
 */
class ServerAdapter(val activity: MActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchCallback.MoveListener {
    var isRunning = false
    private val servers get() = activity.mainViewModel.serversCache

    init {
        activity.mainViewModel.updateListAction.observe(activity) {
            if (it < 0) notifyDataSetChanged() else notifyItemChanged(it)
        }
    }

    override fun getItemCount() = servers.size + 1

    override fun getItemViewType(position: Int) = if (position < servers.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            MainHolder(ItemRecyclerMainBinding.inflate(inflater, parent, false))
        } else {
            object : RecyclerView.ViewHolder(ItemRecyclerFooterBinding.inflate(inflater, parent, false).root) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is MainHolder) return
        val item = servers[position]
        val guid = item.guid
        val binding = holder.binding
        binding.tvName.text = item.config.remarks
        binding.tvType.text = item.config.configType.name.lowercase()
        binding.tvStatistics.text = item.config.proxyOutbound?.let { "${it.serverAddress}:${it.serverPort}" } ?: ""
        binding.tvSubscription.text = ServerStore.subscriptions().firstOrNull { it.first == item.config.subscriptionId }?.second?.remarks ?: ""
        val info = ServerStore.affiliation(guid)
        val delay = info?.testDelayMillis ?: 0L
        binding.tvTestResult.text = info?.testDelayString ?: ""
        binding.tvTestResult.setTextColor(if (delay < 0L) Color.RED else Color.DKGRAY)
        val selected = ServerStore.serverMmkv()?.decodeString("SELECTED_SERVER") == guid
        binding.layoutIndicator.setBackgroundResource(if (selected) R.color.colorAccent else R.color.transparent)

        binding.infoContainer.setOnClickListener {
            ServerStore.serverMmkv()?.encode("SELECTED_SERVER", guid)
            RemoteDataManager.settingsLiveData.value = guid
            notifyDataSetChanged()
        }
        binding.layoutEdit.setOnClickListener {
            activity.startActivity(Intent(activity, SServerActivity::class.java).putExtra("guid", guid)
                .putExtra("createConfigType", item.config.configType.value))
        }
        binding.layoutShare.setOnClickListener {
            ConfigHelper.setClipboard(activity, ConfigMigrator.shareConfig(guid) ?: "")
            DataUtil.showToast(activity, R.string.toast_success)
        }
        binding.layoutRemove.setOnClickListener {
            ServerStore.removeServer(guid)
            activity.mainViewModel.reloadServerList()
        }
    }

    /** Moves a row and stores the new order. */
    override fun onItemMove(from: Int, to: Int): Boolean {
        if (from >= servers.size || to >= servers.size) return false
        // The two servers trade places in the whole list too, so a filtered list keeps the others' places
        val keys = ServerStore.serverKeys()
        Collections.swap(keys, keys.indexOf(servers[from].guid), keys.indexOf(servers[to].guid))
        Collections.swap(servers, from, to)
        ServerStore.saveServerKeys(keys)
        activity.mainViewModel.serverList = keys
        notifyItemMoved(from, to)
        return true
    }

    class MainHolder(val binding: ItemRecyclerMainBinding) : RecyclerView.ViewHolder(binding.root)
}
