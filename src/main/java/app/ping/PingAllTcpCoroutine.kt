/*
 * Measures the TCP connect latency to one host and port and stores it as the server's test delay.
 * invoke blocks the calling thread for up to two connect attempts of at most 3000 ms each and
 * keeps the smallest successful time. It then launches an IO coroutine that saves the result
 * through ServerStore and posts the server's list position to updateListAction. Each socket stays
 * in the shared SocketRegistry set only while it connects, and the set is guarded by a lock on the
 * registry object.
 */
package app.ping

import app.vpn.client.core.util.ServerStore
import app.remote.config.SocketRegistry

import com.solrarix.vs.bestfaster.dto.ServersCache
import com.solrarix.vs.bestfaster.viewmodel.MainViewModel

import app.util.DataUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.UnknownHostException

class PingAllTcpCoroutine(
    private val host: String,
    private val port: Int,
    private val server: ServersCache,
    private val viewModel: MainViewModel
) {
    operator fun invoke(scope: CoroutineScope) {
        // A value of -1 means no attempt succeeded. For example, attempts of 120 ms and 95 ms
        // leave 95, and a failed attempt followed by one of 80 ms leaves 80.
        var tcpDelay: Long = -1L

        for (count in 0 until 2) {
            var tcpPing: Long = -1L

            val socket: Socket = Socket()
            try {
                synchronized(SocketRegistry) {
                    SocketRegistry.openSockets.add(socket)
                }

                val startTime: Long = System.currentTimeMillis()
                val address: InetSocketAddress = InetSocketAddress(host, port)
                val timeoutMillis: Int = 3000

                socket.connect(address, timeoutMillis)
                val endTime: Long = System.currentTimeMillis()
                tcpPing = endTime - startTime
            } catch (error: UnknownHostException) {
                error.printStackTrace()
                tcpPing = -1L
            } catch (error: IOException) {
                DataUtil.logTag("com.example.tunnelapp")
                tcpPing = -1L
            } catch (error: Exception) {
                error.printStackTrace()
                tcpPing = -1L
            } finally {
                synchronized(SocketRegistry) {
                    SocketRegistry.openSockets.remove(socket)
                }
                socket.close()
            }
            // This is checked after each attempt. Once the scope's job is missing or inactive, the
            // loop stops before the attempt just made is counted, so fewer than two samples may be
            // compared.
            val job: Job? = scope.coroutineContext[Job]?.takeIf({ it.isActive })
            if (job == null) {
                break
            }
            if (tcpPing != -1L) {
                if (tcpDelay == -1L || tcpPing < tcpDelay) {
                    tcpDelay = tcpPing
                }
            }
        }
        val savedPing = tcpDelay
        scope.launch(Dispatchers.IO) {
            ServerStore.saveTestDelay(server.guid, savedPing)
            viewModel.updateListAction.postValue(viewModel.getPosition(server.guid))
        }
    }
}
