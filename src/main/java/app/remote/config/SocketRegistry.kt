/*
 * Tracks sockets so they can all be closed together, ignoring per-socket close errors and emptying
 * the list.
 */
package app.remote.config

import java.net.Socket

object SocketRegistry {

    val openSockets = ArrayList<Socket?>()

    fun closeAllSockets() {
        synchronized(this) {
            for (socket in openSockets) runCatching { socket?.close() }
            openSockets.clear()
        }
    }
}
