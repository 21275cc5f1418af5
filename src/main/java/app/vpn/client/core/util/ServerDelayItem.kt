/*
 * Pairs a server guid with its measured test delay, which can be changed in place.
 */
package app.vpn.client.core.util

data class ServerDelayItem(val guid: String, var testDelayMillis: Long)
