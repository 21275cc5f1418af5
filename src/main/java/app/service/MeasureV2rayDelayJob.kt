/*
 * Measures latency through v2rayPoint while it runs and sends the result to ServiceStateSender,
 * formatted like "120ms". If the point is stopped or the measurement throws, it sends "-1ms".
 */
package app.service

import app.remote.config.ServiceStateSender
import app.util.DataUtil

class MeasureV2rayDelayJob {
    fun invokeSuspend() {
        // Does nothing when no live service is referenced.
        SoarServiceManager.serviceRef?.get()?.service?.apply {
            var delay = -1L
                if (SoarServiceManager.v2rayPoint.isRunning) {
                    try {
                        delay = SoarServiceManager.v2rayPoint.measureDelay()
                    } catch (e: Exception) {
                        DataUtil.logTag("com.solrarix.vs.bestfaster")
                    }
                }

            val result = if (delay == -1L) "-1ms" else delay.toString() + "ms"
            ServiceStateSender.send(
                this,
                61,
                result
            )
        }
    }
}
