package env

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import config.DefaultManifestUrl

/** Facts about the device and the build that the start reads. */
object AppEnvironment {
    /** Whether the active network reaches the internet. */
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

}
