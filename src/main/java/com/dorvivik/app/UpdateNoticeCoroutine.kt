package com.dorvivik.app

import androidx.compose.runtime.State
import app.update.FaseDescarga
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The update offer's notice (kind 2), run when the pill shows or the tunnel comes up: a new offer
 * ([pending] holds its pill) opens its card once, with the tunnel up ([conectada]) and no card or
 * download under way; "Más tarde" leaves the pill.
 */
internal class UpdateNoticeCoroutine(
    val model: UpdateViewModel,
    val conectada: Boolean,
    val pending: State<*>,
    completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (pending.value != null && conectada && model.manager.faseDescarga.value == FaseDescarga.NINGUNA &&
            model.descargas.state.value is DownloadState.Idle
        ) {
            model.abrirTarjeta()
        }
    }
}
