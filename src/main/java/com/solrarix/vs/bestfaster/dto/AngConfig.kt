/*
 * Gson reads this through the no-arg constructor that the all-default parameters give. A document
 * missing fields therefore still loads, with empty lists, an index of -1, and the tcp network and
 * none header defaults.
 */
package com.solrarix.vs.bestfaster.dto

/**
 * The legacy "ang_config" JSON: the servers, the index of the selected one and the subscriptions.
 */
data class AngConfig(
    var index: Int = -1,
    var vmess: ArrayList<VmessBean> = arrayListOf(),
    var subItem: ArrayList<SubItemBean> = arrayListOf()
) {
    /**
     * One legacy server; configType is an EConfigType value. id is the user id, or the password for
     * shadowsocks and trojan; security is the vmess cipher, or the shadowsocks method.
     */
    data class VmessBean(
        var guid: String = "",
        var address: String = "",
        var port: Int = 0,
        var id: String = "",
        var alterId: Int = 0,
        var security: String = "",
        var network: String = "tcp",
        var remarks: String = "",
        var headerType: String = "none",
        var requestHost: String = "",
        var path: String = "",
        var streamSecurity: String = "",
        var configType: Int = EConfigType.VMESS.value,
        var subid: String = ""
    )

    /**
     * One subscription entry; enabled is true when the JSON leaves it out.
     */
    data class SubItemBean(
        var id: String = "",
        var remarks: String = "",
        var url: String = "",
        var enabled: Boolean = true
    )
}
