package com.dorvivik.app

import com.dorvivik.core.network.update.TipoDeEsteAparato
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The app's startup suspend blocks that R8 merged; [kind] picks the body.
 * 2: the startup steps, run once the first activity exists (AppStartupTracker): the image cache,
 * the catalogue index and the active panel (StartupTask), the history migration and the saved
 * white label within [MARCA_MS] (TimedStartupTask), the secure store's health check, the first run
 * after an update, and the device profile for the panel.
 */
internal class AppStartupTask(
    private val app: DorviVikApp,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            2 -> with(scope) {
                for (paso in 0..2) launch { StartupTask(paso, app).run(this) }
                launch { TimedStartupTask(0, System.currentTimeMillis(), app).invoke(null) }
                launch { TimedStartupTask(1, 0L, app.whiteLabelBackground).invoke(MARCA_MS) }
                launch { EtvSecureHealthCheck(app).run() }
                launch { UpdateCheckCoroutine(app).invoke(this) }
                launch { TipoDeEsteAparato.mandarElPerfilSiToca(app) }
            }
            else -> throw IllegalStateException("AppStartupTask: kind $kind")
        }
    }

    companion object {
        const val MARCA_MS = 5_000L
    }
}
