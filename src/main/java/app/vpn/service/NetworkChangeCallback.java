/*
 * Watches for newly available networks and records each one's id on the service. A non-VPN network
 * is compared with the recorded id. When a different one replaces it while the service runs and
 * VpnState is CONNECTED, the service is asked to schedule a core reload.
 */
package app.vpn.service;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.ai47.vpn.net.Socks5VpnService;

import kotlin.jvm.internal.Intrinsics;

import state.ConnectionState;
import state.VpnState;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager connectivityManager;
    public final Socks5VpnService service;

    public NetworkChangeCallback(ConnectivityManager connectivityManager, Socks5VpnService service) {
        this.connectivityManager = connectivityManager;
        this.service = service;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        NetworkCapabilities networkCapabilities = this.connectivityManager.getNetworkCapabilities(network);
        // Transport 4 is the VPN transport
        boolean isVpn = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        String networkId = network.toString();
        Intrinsics.checkNotNullExpressionValue(networkId, "toString(...)");
        // VPN networks update the recorded id but never trigger a reload. A later physical network
        // is then compared against that VPN id.
        if (isVpn) {
            this.service.currentNetworkId = networkId;
            return;
        }
        // The first network seen, with no id recorded yet, is not treated as a change.
        boolean changed = this.service.currentNetworkId != null && !Intrinsics.areEqual(this.service.currentNetworkId, networkId);
        this.service.currentNetworkId = networkId;
        if (changed && this.service.running) {
            if (VpnState.state == ConnectionState.CONNECTED) {
                this.service.scheduleCoreReload();
            }
        }
    }
}
