package app.classification

import android.util.Log
import com.dorvivik.core.network.update.UpdateState
import java.util.concurrent.CancellationException

/**
 * Ejecuta [action] y devuelve su resultado, o null si falla con cualquier error
 * que no sea una cancelación; la cancelación se propaga.
 */
internal suspend fun manifestRetry(action: suspend () -> UpdateState?): UpdateState? =
    try {
        action()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Log.e("ETV_UPDATE", "«Reintentar»: no se ha podido releer el manifiesto (${e.javaClass.simpleName}): con el que había")
        null
    }
