package app.vpn.client.core.service

import android.content.Context
import android.content.Intent
import com.solrarix.vs.bestfaster.service.SoarVpnService
import app.vpn.client.core.util.ServerStore

object VpnServiceManager {
    /** Starts the VPN service for the selected server; does nothing when none is selected. */
    fun startV2Ray(context: Context) {
        val guid = ServerStore.serverMmkv()?.decodeString("SELECTED_SERVER")
        if (guid.isNullOrEmpty()) return
        context.startService(Intent(context, SoarVpnService::class.java))
    }
}
