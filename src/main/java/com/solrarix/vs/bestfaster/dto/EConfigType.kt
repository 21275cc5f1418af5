/*
 * fromInt turns an Int code back into a kind: 3 gives SHADOWSOCKS, while 0 or 7 gives null,
 * leaving each caller to choose its own default.
 */
package com.solrarix.vs.bestfaster.dto

/**
 * Kinds of stored server; value is the Int that screens pass around, protocolScheme starts a share link
 * (empty for a custom config, which has no share link).
 */
enum class EConfigType(val value: Int, val protocolScheme: String) {
    VMESS(1, "vmess://"),
    CUSTOM(2, ""),
    SHADOWSOCKS(3, "ss://"),
    SOCKS(4, "socks://"),
    VLESS(5, "vless://"),
    TROJAN(6, "trojan://");

    companion object {
        fun fromInt(value: Int): EConfigType? = values().firstOrNull { it.value == value }
    }
}
