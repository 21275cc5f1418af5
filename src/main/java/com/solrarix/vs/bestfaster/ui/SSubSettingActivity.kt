/*
 * Lists the stored subscriptions from ServerStore in a RecyclerView and lets the user switch,
 * copy, add, edit or delete them. Every change is written to ServerStore first, and then reload()
 * reads the whole list again and redraws every row, so the adapter never keeps edits of its own.
 * The add menu item and a row's edit area open the same dialog. A null item means a new entry,
 * stored under an id taken from ServerStore.newId() before the dialog opens.
 */
package com.solrarix.vs.bestfaster.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemRecyclerSubSettingBinding
import app.ui.binding.SubEditBinding
import app.ui.binding.SubSettingBinding
import app.util.DataUtil
import app.vpn.client.core.util.ConfigHelper
import app.vpn.client.core.util.ServerStore
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.dto.SubscriptionItem

/**
 * The subscriptions: a row each (tap "Enabled" to switch it, share copies its URL, edit); the menu's
 * add and a row's edit open a dialog that saves it, or deletes it with its servers.
 */
class SSubSettingActivity : BaseActivity() {
    private lateinit var binding: SubSettingBinding
    /**
     * Holds (id, item) pairs as read by ServerStore.subscriptions(). reload() replaces it as a
     * whole, and the adapter indexes it by position, so it must only change together with a notify
     * call.
     */
    private var subscriptions = listOf<Pair<String, SubscriptionItem>>()

    class Holder(val binding: ItemRecyclerSubSettingBinding) : RecyclerView.ViewHolder(binding.root)

    private val adapter = object : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = subscriptions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemRecyclerSubSettingBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (id, item) = subscriptions[position]
            val row = holder.binding
            row.tvName.text = item.remarks
            row.tvUrl.text = item.url
            // The enabled state shows only as opacity: full when enabled, 0.3 when disabled.
            row.chkEnable.alpha = if (item.enabled) 1f else 0.3f
            row.chkEnable.setOnClickListener {
                // Flips the bound item in place and saves it under its id. reload() then swaps in
                // a fresh list, so the next bind shows the stored state.
                item.enabled = !item.enabled
                ServerStore.saveSubscription(id, item)
                reload()
            }
            row.layoutShare.setOnClickListener {
                ConfigHelper.setClipboard(this@SSubSettingActivity, item.url)
                DataUtil.showToast(this@SSubSettingActivity, R.string.toast_success)
            }
            // The dialog gets the live item object, so saving from it changes that object in
            // place.
            row.layoutEdit.setOnClickListener { edit(id, item) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        reload()
    }

    private fun reload() {
        subscriptions = ServerStore.subscriptions()
        // The whole set is invalidated because the new list can differ in length and order from
        // the old one.
        adapter.notifyDataSetChanged()
    }

    /** item null: a new subscription under id. */
    private fun edit(id: String, item: SubscriptionItem?) {
        val form = SubEditBinding.inflate(layoutInflater)
        form.remarks.setText(item?.remarks)
        form.url.setText(item?.url)
        // A new entry starts out enabled.
        form.enableCheckBox.isChecked = item?.enabled ?: true
        val dialog = AlertDialog.Builder(this).setView(form.root)
            .setPositiveButton(R.string.menu_item_save) { _, _ ->
                val sub = item ?: SubscriptionItem()
                // An existing item is changed in place. A new one is filled in here and saved
                // under the id picked before the dialog opened.
                sub.remarks = form.remarks.text.toString()
                sub.url = form.url.text.toString()
                sub.enabled = form.enableCheckBox.isChecked
                ServerStore.saveSubscription(id, sub)
                reload()
            }
        // Delete is offered only when editing an existing entry, since a new one has nothing
        // stored under its id yet.
        if (item != null) {
            dialog.setNeutralButton(R.string.menu_item_del) { _, _ ->
                ServerStore.removeSubscription(id)
                reload()
            }
        }
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_sub_setting, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.add_config) return super.onOptionsItemSelected(item)
        // Cancelling the dialog saves nothing, so this fresh id then goes unused.
        edit(ServerStore.newId(), null)
        return true
    }
}
