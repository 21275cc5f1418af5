/*
 * Describes one subscription entry, with remarks, URL, enabled flag and an addedTime stamped in
 * milliseconds when the object is constructed.
 */
package com.solrarix.vs.bestfaster.dto

data class SubscriptionItem(
        var remarks: String = "",
        var url: String = "",
        var enabled: Boolean = true,
        val addedTime: Long = System.currentTimeMillis())
