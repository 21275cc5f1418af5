/*
 * After a one-second pause, checks connectivity. If offline, it stops v2ray, sends a state code
 * and stops the timer. If online, it sends a different state code and puts the referenced service
 * in the foreground with an ongoing notification. That notification opens MActivity and has a stop
 * action that sends a broadcast. It also restarts a five-second tick timer. The notification
 * builder, start time and timer are all stored on SoarServiceManager.
 */
package app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import app.remote.config.ServiceStateSender
import app.tracking.NetChecker
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.ui.MActivity
import io.reactivex.Observable
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

class NetworkCheckJob(val service: Service) {
    suspend fun invokeSuspend() {
        delay(1000)
        // Only an explicit false takes the offline branch.
        if (NetChecker.isNetOnline()==false){
            Log.e("Robin_NET","network is offline stop")
            SoarServiceManager.stopV2ray()
            ServiceStateSender.send(
                service,
                32,
                ""
            )
            SoarServiceManager.stopTimer()

        }else{
            Log.e("Robin_NET","network ok MSG_STATE_START_SUCCESS")
            ServiceStateSender.send(
                service,
                31,
                ""
            )


            val NOTIFICATION_ID = 1
            val NOTIFICATION_PENDING_INTENT_STOP_V2RAY = 1

            SoarServiceManager.serviceRef?.get()?.service?.apply {
                val startMainIntent = Intent(this, MActivity::class.java)
                // FLAG_IMMUTABLE exists from API 23 (M) on; older versions get FLAG_UPDATE_CURRENT
                // alone.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
                val contentPendingIntent = PendingIntent.getActivity(this, 0, startMainIntent, flags)


                val stopV2RayIntent = Intent("com.v2ray.ang.action.service")
                // setPackage limits delivery of the broadcast to receivers in that package.
                stopV2RayIntent.setPackage("com.solrarix.vs.bestfaster")
                stopV2RayIntent.putExtra("key", 4)
                // Its request code, 1, differs from the content intent's 0, so the two
                // PendingIntents stay distinct.
                val stopIntent = PendingIntent.getBroadcast(this, NOTIFICATION_PENDING_INTENT_STOP_V2RAY, stopV2RayIntent, flags)
                // Stays empty below API 26, where NotificationCompat ignores the channel id.
                var chId = ""
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val CHANNEL_ID = "SOAR_CH_ID"
                    chId = CHANNEL_ID
                    val chan = NotificationChannel(CHANNEL_ID, "SoarVPN Background Service", NotificationManager.IMPORTANCE_HIGH)
                    chan.lightColor = Color.DKGRAY
                    // This replaces the constructor's IMPORTANCE_HIGH before the channel is
                    // registered.
                    chan.importance = NotificationManager.IMPORTANCE_NONE
                    chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    SoarServiceManager.notificationManager()?.createNotificationChannel(chan)
                }
                val mBuilder = NotificationCompat.Builder(this , chId)
                mBuilder.run {
                    setSmallIcon(R.drawable.ic_stat_name)
                    setContentTitle(SoarServiceManager.serverConfig?.remarks)
                    setPriority(NotificationCompat.PRIORITY_MIN)
                    setOngoing(true)
                    setShowWhen(false)
                    setOnlyAlertOnce(true)
                    setContentIntent(contentPendingIntent)
                    addAction(NotificationCompat.Action(R.drawable.ic_close_grey_800_24dp, getString(R.string.notification_action_stop_v2ray), stopIntent))

                }
                // Stored on SoarServiceManager, and the foreground notification is built from this
                // stored builder.
                SoarServiceManager.notificationBuilder = mBuilder

                // Notification id 1 ties the foreground service to this notification.
                startForeground(NOTIFICATION_ID, SoarServiceManager.notificationBuilder!!.build())
            }
            // The start time is taken once the connection is confirmed online, not when the job
            // began.
            SoarServiceManager.startTime = System.currentTimeMillis()
            // Disposes any earlier timer first, so repeated successful checks do not stack tick
            // subscriptions.
            SoarServiceManager.timer?.dispose()
            // onTimerTick runs every five seconds, first after five seconds, on RxJava's
            // computation scheduler.
            SoarServiceManager.timer=  Observable.interval(5, TimeUnit.SECONDS).subscribe(SoarServiceManager::onTimerTick)

        }

    }
}
