/*
 * Fixed-name tunnel for the backend that ignores state-change callbacks.
 */
package vpn

import com.wireguard.android.backend.Tunnel

class AppTunnel : Tunnel { override fun getName() = "StreamNest"; override fun onStateChange(state: Tunnel.State) {} }
