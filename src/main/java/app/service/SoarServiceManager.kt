package app.service

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.remote.config.ServiceStateSender
import app.vpn.client.core.util.ConfigTester
import app.vpn.client.core.util.ServerStore
import com.solrarix.vs.bestfaster.dto.ServerConfig
import com.solrarix.vs.bestfaster.service.SoarVpnService
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import libv2ray.V2RayPoint
import java.lang.ref.WeakReference

/**
 * Runs the V2Ray core for SoarVpnService and answers the screens' messages (1: running?, 4: stop,
 * 6: measure the delay).
 */
object SoarServiceManager {
    var serviceRef: WeakReference<SoarVpnService>? = null
    val v2rayPoint = V2RayPoint()
    var serverConfig: ServerConfig? = null
    var notificationBuilder: NotificationCompat.Builder? = null
    var startTime = 0L
    var timer: Disposable? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var checkJob: Job? = null

    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val service = serviceRef?.get()?.service ?: return
            when (intent?.getIntExtra("key", 0)) {
                1 -> if (v2rayPoint.isRunning) ServiceStateSender.send(service, 11, "")
                4 -> stopAndReport()
                6 -> scope.launch { MeasureV2rayDelayJob().invokeSuspend() }
            }
        }
    }

    fun notificationManager(): NotificationManager? =
        serviceRef?.get()?.service?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

    /** Starts the core with the selected server's config, then checks the network. */
    fun startV2rayPoint(service: SoarVpnService) {
        if (v2rayPoint.isRunning) return
        val guid = ServerStore.serverMmkv()?.decodeString("SELECTED_SERVER") ?: return
        val result = ConfigTester.prepare(service, guid)
        if (!result.valid) {
            ServiceStateSender.send(service, 32, "")
            service.stopSelf()
            return
        }
        serverConfig = ServerStore.findServer(guid)
        serviceRef = WeakReference(service)
        val filter = IntentFilter("com.v2ray.ang.action.service")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            service.registerReceiver(msgReceiver, filter)
        }
        v2rayPoint.configureFileContent = result.config
        v2rayPoint.runLoop(false)
        checkJob = scope.launch { NetworkCheckJob(service).invokeSuspend() }
    }

    /** Stops the core; the service leaves the foreground and ends. */
    fun stopV2ray() {
        val service = serviceRef?.get() ?: return
        checkJob?.cancel()
        if (v2rayPoint.isRunning) v2rayPoint.stopLoop()
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
        try {
            service.unregisterReceiver(msgReceiver)
        } catch (e: IllegalArgumentException) {
        }
        service.stopSelf()
    }

    /** Stops the core and the timer and tells the screens it stopped (41). */
    fun stopAndReport() {
        val service = serviceRef?.get() ?: return
        stopV2ray()
        stopTimer()
        ServiceStateSender.send(service, 41, "")
    }

    fun stopTimer() {
        timer?.dispose()
        timer = null
    }

    /** Shows the connected time in the notification. */
    fun onTimerTick(tick: Long) {
        val builder = notificationBuilder ?: return
        val seconds = (System.currentTimeMillis() - startTime) / 1000
        builder.setContentText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
        notificationManager()?.notify(1, builder.build())
    }
}
