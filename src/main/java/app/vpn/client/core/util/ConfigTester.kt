/*
 * Turns one stored server into config text the core can run, returning a Result whose valid flag
 * tells whether config holds anything. A custom server passes its stored raw JSON through
 * unchanged. Other kinds have their outbound serialized by Gson and wrapped in fixed inbounds,
 * outbounds and routing. Any failure on the way, including a missing server or outbound, yields
 * Result(false, "").
 */
package app.vpn.client.core.util

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.solrarix.vs.bestfaster.dto.EConfigType

/**
 * Builds the core's JSON for one stored server: local socks 10808 and http 10809 inbounds, the server as
 * the "proxy" outbound, then "direct" and "block".
 */
object ConfigTester {

    class Result(val valid: Boolean, val config: String)

    /**
     * HTML escaping is off, so characters such as '=' or '<' in paths or passwords are written as
     * they are rather than as unicode escapes.
     */
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    @Suppress("UNUSED_PARAMETER")
    fun prepare(context: Context, guid: String): Result {
        return try {
            val server = ServerStore.findServer(guid) ?: return Result(false, "")
            if (server.configType == EConfigType.CUSTOM) {
                val raw = ServerStore.findCustomConfig(guid)
                return if (raw.isNullOrBlank()) Result(false, "") else Result(true, raw)
            }
            val outbound = server.outboundBean ?: return Result(false, "")
            val proxy = gson.toJsonTree(outbound).asJsonObject
            // The tag is forced to proxy, whatever the stored bean says.
            proxy.addProperty("tag", "proxy")

            val root = JsonObject()
            root.add("log", JsonObject().apply { addProperty("loglevel", "warning") })
            root.add("inbounds", JsonArray().apply {
                add(inbound("socks", 10808, "socks").apply {
                    add("settings", JsonObject().apply {
                        addProperty("auth", "noauth")
                        addProperty("udp", true)
                    })
                })
                add(inbound("http", 10809, "http").apply { add("settings", JsonObject()) })
            })
            root.add("outbounds", JsonArray().apply {
                // The proxy goes first: with an empty rules list, the core sends all traffic to
                // the first outbound.
                add(proxy)
                add(outboundOf("direct", "freedom"))
                add(outboundOf("block", "blackhole"))
            })
            root.add("routing", JsonObject().apply {
                addProperty("domainStrategy", "AsIs")
                add("rules", JsonArray())
            })
            Result(true, gson.toJson(root))
        } catch (e: Exception) {
            e.printStackTrace()
            Result(false, "")
        }
    }

    private fun inbound(tag: String, port: Int, protocol: String) = JsonObject().apply {
        addProperty("tag", tag)
        addProperty("port", port)
        addProperty("listen", "127.0.0.1")
        addProperty("protocol", protocol)
    }

    private fun outboundOf(tag: String, protocol: String) = JsonObject().apply {
        addProperty("tag", tag)
        addProperty("protocol", protocol)
        add("settings", JsonObject())
    }
}
