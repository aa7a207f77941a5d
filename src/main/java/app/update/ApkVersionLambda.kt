package app.update

import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.feature.update.ApkUpdateManager
import kotlinx.coroutines.delay

class ApkVersionLambda(private val mode: Int, private val manager: ApkUpdateManager, private val info: ApkInfo) {
    suspend fun invoke() {
        when (mode) {
            // Espera a que la oferta actual sea esta versión con este hash
            0 -> while (!(manager.currentOffer == Pair(info.versionCode, info.sha256.lowercase()))) {
                delay(50L)
            }
            else -> manager.resumeDownload(info, false)
        }
    }
}
