/*
 * Pairs a server guid with its ServerConfig as one cached entry.
 */
package com.solrarix.vs.bestfaster.dto

data class ServersCache(
    val guid: String,
    val config: ServerConfig
)
