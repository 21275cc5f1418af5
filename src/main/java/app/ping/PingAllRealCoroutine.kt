/*
 * Hands config testing to SoarTestService with one startService call per cached server. Servers
 * whose prepared config is not valid are skipped. If starting the service throws for one server,
 * the exception is printed and the loop moves on to the next.
 */
package app.ping

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import app.vpn.client.core.util.ConfigTester

import com.solrarix.vs.bestfaster.service.SoarTestService
import com.solrarix.vs.bestfaster.viewmodel.MainViewModel

class PingAllRealCoroutine(
    private val viewModel: MainViewModel
) {
    /**
     * For each server with a valid config, starts SoarTestService with key 7 and a (guid,
     * payload) pair under "content".
     */
    operator fun invoke() {
        for (server in viewModel.serversCache) {
            val result: ConfigTester.Result = ConfigTester.prepare(viewModel.getApplication(), server.guid)
            if (!result.valid) continue

            val context: Context = viewModel.getApplication<Application>()
            val content = Pair(server.guid, result.config)
            try {
                val intent = Intent()
                intent.setComponent(ComponentName(context, SoarTestService::class.java))
                intent.putExtra("key", 7)
                // Kotlin's Pair is Serializable, so this call resolves to the Serializable
                // overload of putExtra.
                intent.putExtra("content", content)
                context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
