package app.remote.config

import android.content.Context
import app.vpn.client.core.util.ServiceMessenger
import java.io.Serializable

/**
 * Tells the screens about the service's state: a broadcast, scoped to this package.
 */
object ServiceStateSender {
    fun send(ctx: Context, key: Int, content: Serializable) {
        ServiceMessenger.broadcast(ctx, "com.v2ray.ang.action.activity", key, content)
    }
}
