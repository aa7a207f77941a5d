/*
 * Suspend body that does one of three jobs, chosen by variant. Variant 0 flips a detail view
 * model's continue-watching status, both in storage and in UI state. Variant 1 writes the
 * elapsed-realtime clock into a long state every 500 ms while removing holds. Any other variant
 * sets a boolean state, either at once or after a delay.
 */
package app.catalog

import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.player.setFlag
import com.dorvivik.core.network.cache.ContinueListEntity
import com.dorvivik.feature.catalog.ContentDetailViewModel
import kotlinx.coroutines.delay

internal class ContinueToggleLambda(
    private val variant: Int,
    private val subject: Any,
    private var removing: Boolean = false,
) {
    suspend fun invokeSuspend() {
        when (variant) {
            0 -> toggle(subject as ContentDetailViewModel)
            1 -> {
                // Refresca el reloj cada medio segundo mientras siga activo
                val elapsed = subject as MutableLongState
                // Nothing in this class clears removing for this variant, so once entered the loop
                // ends only when the coroutine is cancelled inside delay.
                while (removing) {
                    elapsed.longValue = SystemClock.elapsedRealtime()
                    delay(500L)
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val flag = subject as MutableState<Boolean>
                // When false, the flag is turned off immediately; when true, it is turned on after
                // 8000 ms, so cancelling during the wait leaves it unchanged.
                if (!removing) {
                    setFlag(flag, false)
                } else {
                    delay(8000L)
                    setFlag(flag, true)
                }
            }
        }
    }

    private suspend fun toggle(model: ContentDetailViewModel) {
        try {
            // An entry already in the list is stored as hidden and the state flips to false;
            // otherwise it is stored as saved and flips to true.
            removing = model._uiState.value.enContinuar
            model.continueListDao.upsert(
                ContinueListEntity(
                    model.contentId.toString(),
                    model.contentType,
                    if (removing) "hidden" else "saved",
                )
            )
            val flow = model._uiState
            // Compare-and-set retries on a fresh snapshot when another writer replaced the state
            // between the read and the write.
            while (true) {
                val current = flow.value
                if (flow.compareAndSet(current, current.copy(enContinuar = !removing))) break
            }
            Log.w(
                "DetailVM",
                "Continuar viendo: " + (if (removing) "quitado" else "guardado") +
                    " " + model.contentType + "/" + model.contentId,
            )
        } catch (e: Exception) {
            // If upsert throws, the state is never flipped, and only the exception's class name is
            // logged.
            Log.w("DetailVM", "Continuar viendo: no se pudo alternar: ".plus(e.javaClass.simpleName))
        }
    }
}
