/*
 * Keeps the VPN service's underlying network set to whichever network most recently became
 * available or changed. It clears the setting when a network is lost.
 */
package app.service

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.solrarix.vs.bestfaster.service.SoarVpnService

class VpnNetworkCallback(val vpnService: SoarVpnService):ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        vpnService.setUnderlyingNetworks(arrayOf(network))
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        vpnService.setUnderlyingNetworks(arrayOf(network))
    }

    override fun onLost(network: Network) {
        // Passing null makes the system fall back to its default network.
        vpnService.setUnderlyingNetworks(null)
    }
}
