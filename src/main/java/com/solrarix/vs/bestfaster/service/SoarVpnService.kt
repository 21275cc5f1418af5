/*
 * On each start, the mode is read afresh from the SETTING store, with VPN when unset. The intent
 * is never read, so a sticky restart with a null intent behaves the same. Both modes then start
 * the core through SoarServiceManager, and onDestroy undoes what VPN mode set up.
 */
package com.solrarix.vs.bestfaster.service

import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.service.SoarServiceManager
import app.service.VpnNetworkCallback
import com.tencent.mmkv.MMKV
import java.net.InetAddress

/**
 * The VPN service: in VPN mode it builds the TUN interface and follows the underlying network;
 * in any other mode it runs the core alone.
 */
class SoarVpnService : VpnService() {
    val service: Service
        get() = this

    private var tun: ParcelFileDescriptor? = null
    private val networkCallback by lazy { VpnNetworkCallback(this) }
    private val connectivity by lazy { getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val mode = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE).decodeString("pref_mode") ?: "VPN"
        if (mode == "VPN") {
            tun = Builder().setMtu(1500).addAddress(InetAddress.getByName("10.1.10.1"), 30).addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .addDisallowedApplication(packageName).setSession(getString(applicationInfo.labelRes)).establish()
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).build()
            // The callback stays registered until onDestroy.
            connectivity.requestNetwork(request, networkCallback)
        }
        SoarServiceManager.startV2rayPoint(this)
        return START_STICKY
    }

    override fun onRevoke() {
        // Called when the system takes the VPN away, for example when another VPN app starts.
        SoarServiceManager.stopAndReport()
    }

    override fun onDestroy() {
        if (tun != null) {
            connectivity.unregisterNetworkCallback(networkCallback)
            tun?.close()
            tun = null
        }
        super.onDestroy()
    }
}
