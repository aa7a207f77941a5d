package androidx.lifecycle

import android.app.Activity
import app.render.ViewHolderDispatch
import app.telemetry.Telemetry
import com.dorvivik.app.ExitCoordinator
import com.dorvivik.app.LogUploadLambda
import com.dorvivik.app.TimedDelayAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import work.AppFlags

/**
 * The app's own code that R8 moved here (the Hilt builder roles of this name stand in
 * ActivityComponentBuilderImpl and FragmentComponentBuilderImpl). Kind 3 is the exit coordinator's
 * state holder: [e] holds the coordinator (ViewHolderDispatch kind 8), [reloj] the clock that
 * times the exit's steps (androidx.room.k1_2 kind 19) and [espera] the stop watch's wait.
 */
class a1_2(
    @JvmField val e: Any?,
    @JvmField val reloj: () -> Any?,
    @JvmField val espera: TimedDelayAction,
    @JvmField val kind: Int,
) {
    private val coordinador get() = (e as ViewHolderDispatch).target as ExitCoordinator

    /**
     * The exit's steps: the queued events are written and the pending logs go out (at most [LIMITE_MS] on IO, as the background
     * upload does), then the tunnel goes down (at most [LIMITE_MS] too); each step's time is
     * logged. A failing step does not stop the next one.
     */
    suspend fun E(motivo: String) {
        val inicio = reloj() as Long
        val logs = runCatching {
            withTimeoutOrNull(LIMITE_MS) { withContext(Dispatchers.IO) { LogUploadLambda(coordinador).invoke(this) } }
        }.getOrNull()
        val trasLogs = reloj() as Long
        runCatching { withTimeoutOrNull(LIMITE_MS) { coordinador.vpnRepository.disconnect() } }
        val fin = reloj() as Long
        runCatching {
            Telemetry.logAction(
                "salida:" + motivo + ":logs_" + (if (logs != null) "ok" else "no") + ":" + (trasLogs - inicio) + ":tunel:" + (fin - trasLogs)
            )
        }
    }

    /**
     * The stop watch (MainActivity.onStop): after [AL_FONDO_MS] in the background the exit is left
     * pending and the activity it watches leaves as the exit does. MainActivity.onStart cancels it.
     */
    suspend fun N() {
        espera.execute(AL_FONDO_MS)
        AppFlags.pendingExit = true
        val actividad: Activity = coordinador.activityRef?.get() ?: return
        coordinador.exitApp(actividad, "al_fondo", null)
    }

    companion object {
        /** How long each exit step may take. */
        const val LIMITE_MS = 5000L

        /** How long the app may stay in the background before it leaves. */
        const val AL_FONDO_MS = 2 * 60_000L
    }
}
