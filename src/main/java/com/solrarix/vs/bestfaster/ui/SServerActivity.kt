/*
 * One form serves every non-custom kind. etId holds the user id or the password, and etSecurity
 * holds the vmess cipher, vless encryption or shadowsocks method. Saving writes back into the
 * stored server's beans, or builds a fresh server with one vnext user or one servers entry, then
 * stores it through ServerStore. A custom server instead shows its raw JSON, which must parse as
 * an object before it is stored. The guid, stored server and kind are all read lazily, on first
 * use in onCreate.
 */
package com.solrarix.vs.bestfaster.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.ui.binding.ServerBinding
import app.ui.binding.ServerCustomConfigBinding
import app.util.DataUtil
import app.vpn.client.core.util.ServerStore
import com.google.gson.JsonParser
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.dto.EConfigType
import com.solrarix.vs.bestfaster.dto.EConfigType.*
import com.solrarix.vs.bestfaster.dto.ServerConfig
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean.OutSettingsBean
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean.OutSettingsBean.ServersBean
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean.OutSettingsBean.VnextBean

/**
 * Manual entry of one server: "guid" edits that server, else a new one of "createConfigType" is made under
 * "subscriptionId". A custom config is edited as its JSON text.
 */
class SServerActivity : BaseActivity() {
    private val guid by lazy { intent.getStringExtra("guid") ?: "" }
    /**
     * Null for a blank guid, which marks a new server.
     */
    private val config by lazy { ServerStore.findServer(guid) }
    private val type by lazy {
        // A stored server's kind wins over the intent's; an unknown code such as 9 falls back to
        // VMESS.
        config?.configType ?: EConfigType.fromInt(intent.getIntExtra("createConfigType", VMESS.value)) ?: VMESS
    }
    private val vnext get() = type == VMESS || type == VLESS
    private lateinit var binding: ServerBinding
    private lateinit var custom: ServerCustomConfigBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only one of binding and custom is inflated. The menu handler picks save or saveCustom by
        // the same type test, so neither touches the other.
        if (type == CUSTOM) {
            custom = ServerCustomConfigBinding.inflate(layoutInflater)
            setContentView(custom.root)
            custom.remarks.setText(config?.remarks)
            custom.codeEditor.setText(ServerStore.findCustomConfig(guid))
            return
        }
        binding = ServerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Socks takes no id; only vmess, vless and shadowsocks have a cipher
        binding.etId.visibility = if (type == SOCKS) View.GONE else View.VISIBLE
        binding.etId.setHint(if (vnext) R.string.server_lab_id else R.string.server_lab_password)
        binding.etSecurity.visibility = if (type == SOCKS || type == TROJAN) View.GONE else View.VISIBLE
        binding.etSecurity.setHint(when (type) {
            VMESS -> R.string.server_lab_security
            VLESS -> R.string.server_lab_encryption
            else -> R.string.server_lab_method
        })
        val out = config?.proxyOutbound
        val user = out?.settings?.vnext?.firstOrNull()?.users?.firstOrNull()
        val srv = out?.settings?.servers?.firstOrNull()
        binding.etRemarks.setText(config?.remarks)
        binding.etAddress.setText(out?.serverAddress)
        binding.etPort.setText(out?.serverPort?.toString())
        // Vmess and vless take the id from the user; other kinds take it from the server's
        // password.
        binding.etId.setText(user?.id ?: srv?.password)
        // Defaults fill a blank form: auto, none or aes-256-gcm. Trojan's hidden field still gets
        // the method default, but save never stores it.
        binding.etSecurity.setText(when (type) {
            VMESS -> user?.security ?: "auto"
            VLESS -> user?.encryption ?: "none"
            else -> srv?.method ?: "aes-256-gcm"
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_server, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.save_config) return super.onOptionsItemSelected(item)
        if (type == CUSTOM) saveCustom() else save()
        return true
    }

    /** Stores the form into the server (a new one when there is no guid) and returns to the list. */
    private fun save() {
        val address = binding.etAddress.text.toString().trim()
        // A port that is not a whole number, such as 80a, is rejected just like an empty address.
        val port = binding.etPort.text.toString().trim().toIntOrNull()
        if (address.isEmpty() || port == null) {
            DataUtil.showToast(this, R.string.toast_incorrect_server)
            return
        }
        // protocol is the kind's lowercased name, for example shadowsocks.
        val server = config ?: ServerConfig(configType = type, subscriptionId = intent.getStringExtra("subscriptionId") ?: "",
            outboundBean = OutboundBean(protocol = type.name.lowercase(),
                streamSettings = OutboundBean.StreamSettingsBean(security = if (type == TROJAN) "tls" else ""),
                settings = if (vnext) OutSettingsBean(vnext = listOf(VnextBean(users = listOf(VnextBean.UsersBean()))))
                else OutSettingsBean(servers = listOf(ServersBean()))))
        server.remarks = binding.etRemarks.text.toString().trim()
        val id = binding.etId.text.toString().trim()
        val security = binding.etSecurity.text.toString().trim()
        // Whichever of vnext and servers the server holds is the list that gets filled.
        server.outboundBean?.settings?.vnext?.firstOrNull()?.let {
            it.address = address
            it.port = port
            it.users.firstOrNull()?.apply {
                this.id = id
                // Vmess keeps the text as security; vless keeps it as encryption.
                if (type == VMESS) this.security = security else encryption = security
            }
        }
        server.outboundBean?.settings?.servers?.firstOrNull()?.let {
            it.address = address
            it.port = port
            // Socks keeps its password untouched and only shadowsocks takes a method, so text in
            // the hidden fields is ignored.
            if (type != SOCKS) it.password = id
            if (type == SHADOWSOCKS) it.method = security
        }
        // A blank guid makes saveServer create an id and append it to the list.
        ServerStore.saveServer(server, guid)
        finish()
    }

    private fun saveCustom() {
        // Without a stored server, there is nothing to attach the JSON to, so the screen just
        // closes.
        val server = config ?: return finish()
        val json = custom.codeEditor.text.toString()
        try {
            // Parsing only checks that the text is a JSON object; the text itself is stored, not
            // the parsed tree.
            JsonParser.parseString(json).asJsonObject
        } catch (e: Exception) {
            DataUtil.showToast(this, R.string.toast_malformed_josn)
            return
        }
        server.remarks = custom.remarks.text.toString().trim()
        ServerStore.saveServer(server, guid)
        // guid is not blank here, since findServer returns null for a blank guid.
        ServerStore.saveRawConfig(guid, json)
        finish()
    }
}
