package app.vpn.client.core.service

import android.content.Context
import android.content.Intent
import com.solrarix.vs.bestfaster.service.SoarVpnService
import com.tencent.mmkv.MMKV

object VpnServiceManager {
    /** Starts the VPN service for the selected server; does nothing when none is selected. */
    fun startV2Ray(context: Context) {
        val guid = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString("SELECTED_SERVER")
        if (guid.isNullOrEmpty()) return
        context.startService(Intent(context, SoarVpnService::class.java))
    }
}
