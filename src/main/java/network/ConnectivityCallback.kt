package network

import android.net.ConnectivityManager
import android.net.Network
import android.os.SystemClock
import connectivity.ConnectivityTracker

/** Keeps ConnectivityTracker.offlineSince: cleared when a network comes up, set when it is lost. */
class ConnectivityCallback(private val kind: Int) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        ConnectivityTracker.offlineSince.value = null
    }

    override fun onLost(network: Network) {
        if (ConnectivityTracker.offlineSince.value == null) {
            ConnectivityTracker.offlineSince.value = SystemClock.elapsedRealtime()
        }
    }
}
