/*
 * Holds a test delay in milliseconds together with a display form of it.
 */
package com.solrarix.vs.bestfaster.dto

data class ServerAffiliationInfo(
    var testDelayMillis: Long = 0L
) {
    val testDelayString: String
        get() {
            // Zero, the default, gives an empty string, while 120 gives "120ms".
            if (testDelayMillis == 0L) {
                return ""
            }
            return StringBuilder().append(testDelayMillis).append("ms").toString()
        }
}
