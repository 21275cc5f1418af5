/*
 * The nested beans mirror the core's outbound JSON, so ConfigTester can serialize outboundBean
 * directly. Vmess and vless fill settings.vnext, and the other kinds fill settings.servers. The
 * unused list stays null, and Gson leaves it out, as it does every null field by default. Every
 * class is Serializable, so a whole server can go into an intent extra.
 */
package com.solrarix.vs.bestfaster.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One stored server, in the JSON shape of RemoteDataManager.DEFAULT_PROXY_CONFIG's `config` objects.
 * Every parameter has a default, so Gson builds it through the no-arg constructor and keeps the defaults
 * for missing fields.
 */
data class ServerConfig(
    var configVersion: Int = 3,
    var configType: EConfigType = EConfigType.VMESS,
    var subscriptionId: String = "",
    var addedTime: Long = System.currentTimeMillis(),
    var remarks: String = "",
    var country: String = "",
    var outboundBean: OutboundBean? = null
) : Serializable {

    /** The outbound that carries the traffic; not a field, so Gson leaves it out. */
    val proxyOutbound: OutboundBean?
        get() = outboundBean

    /**
     * tag starts as proxy, and mux starts as a disabled MuxBean with concurrency 8, so a new
     * outbound always writes a mux object.
     */
    data class OutboundBean(
        var tag: String = "proxy",
        var protocol: String = "",
        var settings: OutSettingsBean? = null,
        var streamSettings: StreamSettingsBean? = null,
        var mux: MuxBean? = MuxBean()
    ) : Serializable {

        /** From vnext[0] (vmess, vless) or servers[0] (shadowsocks, socks, trojan); null when neither. */
        val serverAddress: String?
            get() = settings?.vnext?.firstOrNull()?.address ?: settings?.servers?.firstOrNull()?.address

        /**
         * Same lookup as serverAddress. With vnext = [] and servers = [{port: 443}], vnext's
         * firstOrNull is null, so 443 comes from servers.
         */
        val serverPort: Int?
            get() = settings?.vnext?.firstOrNull()?.port ?: settings?.servers?.firstOrNull()?.port

        data class OutSettingsBean(
            var vnext: List<VnextBean>? = null,
            var servers: List<ServersBean>? = null
        ) : Serializable {

            data class VnextBean(
                var address: String = "",
                var port: Int = 0,
                var users: List<UsersBean> = listOf()
            ) : Serializable {

                /**
                 * The nullable fields drop out of the JSON when unset, so a vless user need not
                 * carry vmess's alterId or security.
                 */
                data class UsersBean(
                    var id: String = "",
                    var alterId: Int? = null,
                    var security: String? = null,
                    var level: Int = 8,
                    var encryption: String? = null,
                    var flow: String? = null
                ) : Serializable
            }

            /**
             * SServerActivity stores the shadowsocks method here, and the password for every kind
             * but socks, which sets neither.
             */
            data class ServersBean(
                var address: String = "",
                var port: Int = 0,
                var method: String? = null,
                var password: String? = null,
                var flow: String? = null,
                var level: Int = 8,
                var users: List<SocksUsersBean>? = null
            ) : Serializable {

                data class SocksUsersBean(
                    var user: String = "",
                    var pass: String = "",
                    var level: Int = 8
                ) : Serializable
            }
        }

        /**
         * SServerActivity gives a new trojan server tls here, and every other new server an empty
         * security.
         */
        data class StreamSettingsBean(
            var network: String = "tcp",
            var security: String = "",
            var tcpSettings: TcpSettingsBean? = null,
            var wsSettings: WsSettingsBean? = null,
            var tlsSettings: TlsSettingsBean? = null
        ) : Serializable {

            data class TcpSettingsBean(
                var header: HeaderBean = HeaderBean()
            ) : Serializable {
                data class HeaderBean(var type: String = "none") : Serializable
            }

            data class WsSettingsBean(
                var path: String = "",
                var headers: HeadersBean = HeadersBean()
            ) : Serializable {
                /**
                 * The JSON key is Host with a capital H; the annotation maps it to the property
                 * host.
                 */
                data class HeadersBean(@SerializedName("Host") var host: String = "") : Serializable
            }

            data class TlsSettingsBean(
                var allowInsecure: Boolean = false,
                var serverName: String = ""
            ) : Serializable
        }

        data class MuxBean(
            var enabled: Boolean = false,
            var concurrency: Int = 8
        ) : Serializable
    }
}
