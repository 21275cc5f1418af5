package app.remote.config

import android.content.SharedPreferences
import app.vpn.client.core.util.ConfigHelper
import app.vpn.client.core.util.ServerStore
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrarix.vs.bestfaster.dto.AngConfig
import com.solrarix.vs.bestfaster.dto.EConfigType
import com.solrarix.vs.bestfaster.dto.ServerConfig
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean.OutSettingsBean
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean.OutSettingsBean.ServersBean
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean.OutSettingsBean.VnextBean
import com.solrarix.vs.bestfaster.dto.ServerConfig.OutboundBean.StreamSettingsBean
import com.solrarix.vs.bestfaster.dto.SubscriptionItem
import com.tencent.mmkv.MMKV
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Share links to stored servers and back, and the move of the legacy config into the stores.
 * Links: vmess://base64(JSON), vless://id@host:port?params#remarks, trojan://password@host:port?params#remarks,
 * ss://base64(method:password)@host:port#remarks or ss://base64(method:password@host:port)#remarks,
 * socks://base64(user:pass)@host:port#remarks or socks://host:port#remarks.
 */
object ConfigMigrator {

    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /**
     * Each line that parses as a share link becomes a server under subid. Returns the number saved; with
     * append false the subscription's old servers go first, but only when a link parsed.
     */
    fun importConfigs(server: String?, subid: String, append: Boolean): Int {
        if (server.isNullOrBlank()) return 0
        val configs = server.lines().mapNotNull { line ->
            try {
                parseLink(line.trim())
            } catch (e: Exception) {
                null
            }
        }
        if (configs.isEmpty()) return 0
        if (!append) ServerStore.removeServerViaSubid(subid)
        for (config in configs) {
            config.subscriptionId = subid
            ServerStore.saveServer(config)
        }
        return configs.size
    }

    /** One share link for the server; "" for a custom config, null for an unknown guid. */
    fun shareConfig(guid: String): String? {
        val config = ServerStore.findServer(guid) ?: return null
        val outbound = config.outboundBean ?: return ""
        val vnext = outbound.settings?.vnext?.firstOrNull()
        val srv = outbound.settings?.servers?.firstOrNull()
        val stream = outbound.streamSettings
        val remarks = urlEncode(config.remarks)
        return when (config.configType) {
            EConfigType.VMESS -> {
                vnext ?: return ""
                val user = vnext.users.firstOrNull()
                val json = linkedMapOf(
                    "v" to "2",
                    "ps" to config.remarks,
                    "add" to vnext.address,
                    "port" to vnext.port.toString(),
                    "id" to (user?.id ?: ""),
                    "aid" to (user?.alterId ?: 0).toString(),
                    "scy" to (user?.security ?: "auto"),
                    "net" to (stream?.network ?: "tcp"),
                    "type" to (stream?.tcpSettings?.header?.type ?: "none"),
                    "host" to (stream?.wsSettings?.headers?.host ?: ""),
                    "path" to (stream?.wsSettings?.path ?: ""),
                    "tls" to (stream?.security ?: ""),
                    "sni" to (stream?.tlsSettings?.serverName ?: "")
                )
                EConfigType.VMESS.protocolScheme + ConfigHelper.encode(gson.toJson(json))
            }
            EConfigType.VLESS -> {
                vnext ?: return ""
                val user = vnext.users.firstOrNull()
                val params = linkedMapOf("encryption" to (user?.encryption ?: "none"))
                if (!user?.flow.isNullOrEmpty()) params["flow"] = user?.flow ?: ""
                params.putAll(streamParams(stream))
                EConfigType.VLESS.protocolScheme + urlEncode(user?.id ?: "") + "@" +
                        hostPort(vnext.address, vnext.port) + "?" + query(params) + "#" + remarks
            }
            EConfigType.TROJAN -> {
                srv ?: return ""
                val params = linkedMapOf<String, String>()
                if (!srv.flow.isNullOrEmpty()) params["flow"] = srv.flow ?: ""
                params.putAll(streamParams(stream))
                EConfigType.TROJAN.protocolScheme + urlEncode(srv.password ?: "") + "@" +
                        hostPort(srv.address, srv.port) + "?" + query(params) + "#" + remarks
            }
            EConfigType.SHADOWSOCKS -> {
                srv ?: return ""
                EConfigType.SHADOWSOCKS.protocolScheme + ConfigHelper.encode("${srv.method}:${srv.password}") +
                        "@" + hostPort(srv.address, srv.port) + "#" + remarks
            }
            EConfigType.SOCKS -> {
                srv ?: return ""
                val user = srv.users?.firstOrNull()
                val auth = if (user == null) "" else ConfigHelper.encode("${user.user}:${user.pass}") + "@"
                EConfigType.SOCKS.protocolScheme + auth + hostPort(srv.address, srv.port) + "#" + remarks
            }
            EConfigType.CUSTOM -> ""
        }
    }

    /** A legacy server to a stored one, under its own guid and subscription; false when it can't be read. */
    fun migrateVmess(bean: AngConfig.VmessBean): Boolean {
        return try {
            val type = EConfigType.fromInt(bean.configType) ?: return false
            if (bean.address.isBlank() || bean.port !in 1..65535) return false
            val security = bean.streamSecurity.ifBlank { if (type == EConfigType.TROJAN) "tls" else "" }
            val stream = stream(bean.network, bean.headerType, bean.requestHost, bean.path, security, "")
            val outbound = when (type) {
                EConfigType.VMESS -> vmessOutbound(bean.address, bean.port, bean.id, bean.alterId,
                    bean.security.ifBlank { "auto" }, stream)
                EConfigType.VLESS -> vlessOutbound(bean.address, bean.port, bean.id,
                    bean.security.ifBlank { "none" }, "", stream)
                EConfigType.TROJAN -> trojanOutbound(bean.address, bean.port, bean.id, "", stream)
                EConfigType.SHADOWSOCKS -> ssOutbound(bean.address, bean.port, bean.security, bean.id)
                EConfigType.SOCKS -> socksOutbound(bean.address, bean.port, "", "")
                EConfigType.CUSTOM -> return false
            }
            val config = ServerConfig(configType = type, subscriptionId = bean.subid, remarks = bean.remarks,
                outboundBean = outbound)
            ServerStore.saveServer(config, bean.guid)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /** Copies the legacy "pref_" settings that exist in prefs into MMKV "SETTING". */
    fun migratePreferences(prefs: SharedPreferences) {
        val settings = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) ?: return
        for ((key, value) in prefs.all) {
            if (!key.startsWith("pref_") || value == null) continue
            when (value) {
                is String -> settings.encode(key, value)
                is Boolean -> settings.encode(key, value)
                is Int -> settings.encode(key, value)
                is Long -> settings.encode(key, value)
                is Float -> settings.encode(key, value)
                is Set<*> -> settings.putStringSet(key, value.filterIsInstance<String>().toSet())
            }
        }
    }

    /** The legacy selected index becomes SELECTED_SERVER. */
    @Suppress("UNUSED_PARAMETER")
    fun migrateConfigPreferences(angConfig: AngConfig, prefs: SharedPreferences) {
        val selected = angConfig.vmess.getOrNull(angConfig.index)?.guid
        if (!selected.isNullOrBlank()) {
            ServerStore.serverMmkv()?.encode("SELECTED_SERVER", selected)
        }
    }

    /** The legacy subscriptions become stored subscriptions. */
    fun migrateConfig(angConfig: AngConfig) {
        for (sub in angConfig.subItem) {
            val id = sub.id.ifBlank { ServerStore.newId() }
            ServerStore.saveSubscription(id, SubscriptionItem(sub.remarks, sub.url, sub.enabled))
        }
    }

    private fun parseLink(link: String): ServerConfig? {
        val type = EConfigType.values().firstOrNull {
            it.protocolScheme.isNotEmpty() && link.startsWith(it.protocolScheme, ignoreCase = true)
        } ?: return null
        val body = link.substring(type.protocolScheme.length)
        return when (type) {
            EConfigType.VMESS -> parseVmess(body)
            EConfigType.VLESS, EConfigType.TROJAN -> {
                val l = parseUrl(body) ?: return null
                if (l.user.isBlank()) return null
                val q = l.query
                val security = q["security"] ?: if (type == EConfigType.TROJAN) "tls" else ""
                val stream = stream(q["type"] ?: "tcp", q["headerType"] ?: "none", q["host"] ?: "",
                    q["path"] ?: "", security, q["sni"] ?: "")
                val outbound = if (type == EConfigType.VLESS) {
                    vlessOutbound(l.host, l.port, l.user, q["encryption"] ?: "none", q["flow"] ?: "", stream)
                } else {
                    trojanOutbound(l.host, l.port, l.user, q["flow"] ?: "", stream)
                }
                ServerConfig(configType = type, remarks = l.remarks, outboundBean = outbound)
            }
            EConfigType.SHADOWSOCKS -> {
                val l = (if (beforeFragment(body).contains('@')) {
                    parseUrl(body)
                } else {
                    // The whole method:password@host:port is base64
                    val hash = body.indexOf('#')
                    val plain = ConfigHelper.decode(if (hash >= 0) body.substring(0, hash) else body)
                    parseUrl(plain + (if (hash >= 0) body.substring(hash) else ""), decodeUser = false)
                }) ?: return null
                val auth = ConfigHelper.decode(l.user).takeIf { it.contains(':') } ?: l.user
                val colon = auth.indexOf(':')
                if (colon <= 0) return null
                val outbound = ssOutbound(l.host, l.port, auth.substring(0, colon), auth.substring(colon + 1))
                ServerConfig(configType = type, remarks = l.remarks, outboundBean = outbound)
            }
            EConfigType.SOCKS -> {
                val l = parseUrl(body) ?: return null
                var user = ""
                var pass = ""
                if (l.user.isNotEmpty()) {
                    val auth = ConfigHelper.decode(l.user).takeIf { it.contains(':') } ?: l.user
                    user = auth.substringBefore(':')
                    pass = auth.substringAfter(':', "")
                }
                ServerConfig(configType = type, remarks = l.remarks, outboundBean = socksOutbound(l.host, l.port, user, pass))
            }
            EConfigType.CUSTOM -> null
        }
    }

    private fun parseVmess(body: String): ServerConfig? {
        val json = ConfigHelper.decode(beforeFragment(body))
        if (json.isBlank()) return null
        val obj = JsonParser.parseString(json).asJsonObject
        val address = obj.str("add")
        val port = obj.str("port").toIntOrNull() ?: return null
        val id = obj.str("id")
        if (address.isBlank() || port !in 1..65535 || id.isBlank()) return null
        val stream = stream(obj.str("net"), obj.str("type"), obj.str("host"), obj.str("path"), obj.str("tls"), obj.str("sni"))
        val outbound = vmessOutbound(address, port, id, obj.str("aid").toIntOrNull() ?: 0,
            obj.str("scy").ifBlank { "auto" }, stream)
        return ServerConfig(configType = EConfigType.VMESS, remarks = obj.str("ps"), outboundBean = outbound)
    }

    private fun JsonObject.str(key: String): String {
        val e = get(key)
        return if (e != null && e.isJsonPrimitive) e.asString.trim() else ""
    }

    private class UrlLink(val user: String, val host: String, val port: Int, val query: Map<String, String>, val remarks: String)

    /** user@host:port?query#remarks (user optional); null without a host or a valid port. */
    private fun parseUrl(text: String, decodeUser: Boolean = true): UrlLink? {
        val hash = text.indexOf('#')
        val remarks = if (hash >= 0) urlDecode(text.substring(hash + 1)) else ""
        var rest = if (hash >= 0) text.substring(0, hash) else text
        val qm = rest.indexOf('?')
        val query = linkedMapOf<String, String>()
        if (qm >= 0) {
            rest.substring(qm + 1).split('&').forEach {
                if (it.isNotEmpty()) query[urlDecode(it.substringBefore('='))] = urlDecode(it.substringAfter('=', ""))
            }
            rest = rest.substring(0, qm)
        }
        rest = rest.trimEnd('/')
        val at = rest.lastIndexOf('@')
        val user = if (at >= 0) rest.substring(0, at) else ""
        val hostPort = rest.substring(at + 1)
        val colon = hostPort.lastIndexOf(':')
        if (colon <= 0) return null
        val host = hostPort.substring(0, colon).removePrefix("[").removeSuffix("]")
        val port = hostPort.substring(colon + 1).toIntOrNull() ?: return null
        if (host.isBlank() || port !in 1..65535) return null
        return UrlLink(if (decodeUser) urlDecode(user) else user, host, port, query, remarks)
    }

    private fun beforeFragment(text: String) = text.substringBefore('#').substringBefore('?')

    /** Percent-decoding only: a '+' stays a '+', as in base64 user info. */
    private fun urlDecode(s: String): String = try {
        URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
    } catch (e: Exception) {
        s
    }

    private fun urlEncode(s: String): String = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    private fun hostPort(host: String, port: Int) = (if (host.contains(':')) "[$host]" else host) + ":" + port

    private fun query(params: Map<String, String>) =
        params.entries.joinToString("&") { urlEncode(it.key) + "=" + urlEncode(it.value) }

    private fun streamParams(stream: StreamSettingsBean?): Map<String, String> {
        val params = linkedMapOf<String, String>()
        val network = stream?.network ?: "tcp"
        params["security"] = stream?.security ?: ""
        stream?.tlsSettings?.serverName?.takeIf { it.isNotEmpty() }?.let { params["sni"] = it }
        params["type"] = network
        stream?.tcpSettings?.header?.type?.let { params["headerType"] = it }
        stream?.wsSettings?.let {
            if (it.headers.host.isNotEmpty()) params["host"] = it.headers.host
            if (it.path.isNotEmpty()) params["path"] = it.path
        }
        return params
    }

    /** tcp gets a header type, ws a path and Host, tls a server name (sni, else the Host). */
    private fun stream(network: String, headerType: String, host: String, path: String, security: String, sni: String): StreamSettingsBean {
        val net = network.ifBlank { "tcp" }
        val sec = if (security == "none") "" else security
        return StreamSettingsBean(
            network = net,
            security = sec,
            tcpSettings = if (net == "tcp") StreamSettingsBean.TcpSettingsBean(
                StreamSettingsBean.TcpSettingsBean.HeaderBean(headerType.ifBlank { "none" })) else null,
            wsSettings = if (net == "ws") StreamSettingsBean.WsSettingsBean(path,
                StreamSettingsBean.WsSettingsBean.HeadersBean(host)) else null,
            tlsSettings = if (sec == "tls") StreamSettingsBean.TlsSettingsBean(false, sni.ifBlank { host }) else null
        )
    }

    private fun vmessOutbound(address: String, port: Int, id: String, alterId: Int, security: String, stream: StreamSettingsBean) =
        OutboundBean(protocol = "vmess", streamSettings = stream, settings = OutSettingsBean(vnext = listOf(
            VnextBean(address, port, listOf(VnextBean.UsersBean(id = id, alterId = alterId, security = security,
                encryption = "", flow = ""))))))

    private fun vlessOutbound(address: String, port: Int, id: String, encryption: String, flow: String, stream: StreamSettingsBean) =
        OutboundBean(protocol = "vless", streamSettings = stream, settings = OutSettingsBean(vnext = listOf(
            VnextBean(address, port, listOf(VnextBean.UsersBean(id = id, encryption = encryption, flow = flow))))))

    private fun trojanOutbound(address: String, port: Int, password: String, flow: String, stream: StreamSettingsBean) =
        OutboundBean(protocol = "trojan", streamSettings = stream, settings = OutSettingsBean(servers = listOf(
            ServersBean(address = address, port = port, password = password, flow = flow))))

    private fun ssOutbound(address: String, port: Int, method: String, password: String) =
        OutboundBean(protocol = "shadowsocks", streamSettings = StreamSettingsBean(), settings = OutSettingsBean(
            servers = listOf(ServersBean(address = address, port = port, method = method, password = password))))

    private fun socksOutbound(address: String, port: Int, user: String, pass: String) =
        OutboundBean(protocol = "socks", streamSettings = StreamSettingsBean(), settings = OutSettingsBean(
            servers = listOf(ServersBean(address = address, port = port,
                users = if (user.isEmpty()) null else listOf(ServersBean.SocksUsersBean(user, pass))))))
}
