package app.remote.config

import android.content.Context
import android.content.Intent
import java.io.Serializable

/**
 * Tells the screens about the service's state: a broadcast, scoped to this package.
 */
object ServiceStateSender {
    fun send(ctx: Context, key: Int, content: Serializable) {
        val intent = Intent("com.v2ray.ang.action.activity")
        intent.setPackage(ctx.packageName)
        intent.putExtra("key", key)
        intent.putExtra("content", content)
        ctx.sendBroadcast(intent)
    }
}
