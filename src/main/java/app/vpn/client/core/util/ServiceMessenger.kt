/*
 * Wraps an int command key and a Serializable argument into an intent broadcast. sendMessage fixes
 * the action, while broadcast takes any action from its caller.
 */
package app.vpn.client.core.util

import android.content.Context
import android.content.Intent
import java.io.Serializable

/**
 * Sends a message to the running VPN service: a broadcast, scoped to this package.
 */
object ServiceMessenger {
    /**
     * key chooses the command; a caller with no argument passes "".
     */
    fun sendMessage(ctx: Context, key: Int, content: Serializable) {
        broadcast(ctx, "com.v2ray.ang.action.service", key, content)
    }

    /** Broadcasts a key and its content under the action, to this package only. */
    fun broadcast(ctx: Context, action: String, key: Int, content: Serializable) {
        val intent = Intent(action)
        intent.setPackage(ctx.packageName)
        intent.putExtra("key", key)
        intent.putExtra("content", content)
        ctx.sendBroadcast(intent)
    }
}
