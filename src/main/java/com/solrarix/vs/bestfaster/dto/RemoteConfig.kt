/*
 * Gson models a remote JSON configuration: one User block of integer settings, plus a list of
 * Vpsconfig entries, each linking a ServerConfig to a country and guid.
 */
package com.solrarix.vs.bestfaster.dto

import com.google.gson.annotations.SerializedName

data class RemoteConfig(
    @SerializedName("user") var user: User,
    @SerializedName("vpsconfig") var vpsconfig: List<Vpsconfig>
) {
    data class Vpsconfig(
        @SerializedName("config") var config: ServerConfig,
        @SerializedName("country") var country: String,
        @SerializedName("guid") var guid: String
    )

    data class User(
        @SerializedName("black_versioncode") var blackVersioncode: Int,
        @SerializedName("interval_time") var intervalTime: Int,
        @SerializedName("max_used_flow") var maxUsedFlow: Int,
        @SerializedName("max_used_time") var maxUsedTime: Int,
        @SerializedName("white_versioncode") var whiteVersioncode: Int,
    )
}
