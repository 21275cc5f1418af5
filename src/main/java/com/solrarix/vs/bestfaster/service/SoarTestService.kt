/*
 * Each key-7 start launches its own IO coroutine, so several measurements run at once. The
 * SupervisorJob keeps one failing coroutine from cancelling the rest. Cancelling only the children
 * leaves the scope usable for later measurements.
 */
package com.solrarix.vs.bestfaster.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.remote.config.ServiceStateSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import libv2ray.Libv2ray

/**
 * Measures servers: key 7 with (guid, config) answers 71 with (guid, ms), -1 on failure; key 72
 * cancels the measurements still running.
 */
class SoarTestService : Service() {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.getIntExtra("key", 0)) {
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val content = intent.getSerializableExtra("content") as Pair<String, String>
                scope.launch {
                    val delay = Libv2ray.measureOutboundDelay(content.second)
                    // Cancellation does not stop a measurement already running, since the call
                    // does not suspend; the isActive check drops its result instead.
                    if (isActive) ServiceStateSender.send(this@SoarTestService, 71, Pair(content.first, delay))
                }
            }
            72 -> scope.coroutineContext[Job]?.cancelChildren()
        }
        // The service is not restarted after the system kills it.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
