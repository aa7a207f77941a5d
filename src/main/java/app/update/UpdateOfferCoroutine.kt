package app.update

import android.util.Log
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.feature.update.ApkUpdateManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

suspend fun ApkUpdateManager.UpdateOfferCoroutine(
    mode: com.dorvivik.app.update.UpdateOfferMode,
    pendingOffer: Job?,
    info: ApkInfo,
) {
    when (mode) {
        com.dorvivik.app.update.UpdateOfferMode.OFFER -> {
            // espera a que termine la oferta pendiente antes de publicar esta
            pendingOffer?.join()
            val vc = info.versionCode
            // a null tipo shows as "la completa" only in the log; info passes on unchanged.
            val tipo = info.tipo ?: "la completa"
            Log.d(
                "ETV_UPDATE",
                "la oferta de la vc=$vc es ahora $tipo" + ": la obligatoria sigue con esa",
            )
            // runs once any pending offer completes, or at once when there is none.
            onUpdateAvailable(info)
        }
        com.dorvivik.app.update.UpdateOfferMode.OFFER_RESUME,
        com.dorvivik.app.update.UpdateOfferMode.FORCE_RESUME,
        -> {
            // cancela la oferta pendiente y espera a que termine antes de reanudar
            pendingOffer?.cancelAndJoin()
            // forced is true only for FORCE_RESUME; OFFER_RESUME resumes with it false.
            resumeDownload(
                info,
                forced = mode == com.dorvivik.app.update.UpdateOfferMode.FORCE_RESUME,
            )
        }
    }
}
