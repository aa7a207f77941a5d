package com.dorvivik.feature.update

import android.util.Log
import com.dorvivik.core.network.update.ModoDeActualizacion
import updateflow.ResumeScheduler

/**
 * Vuelve a abrir el aviso de Android que quedo por abrir, siempre que el
 * manifiesto siga ofreciendo esa version.
 */
internal class ReopenInstallPrompt(
    private val viewModel: UpdateViewModel,
    private val onFinished: () -> Unit,
) {
    suspend operator fun invoke() {
        val viewModel = viewModel
    // With no APK in the current state nothing is prepared and onFinished is never called.
    val controlDisponible = ModoDeActualizacion.apk(viewModel.estado.updateState.value) ?: run {
        Log.w(
            "ETV_UPDATE",
            "al volver: el aviso de Android que quedó por abrir no se abre " +
                "(el manifiesto ya no ofrece esa versión)",
        )
        return
    }
        if (viewModel.prepareInstallPrompt(
                controlDisponible,
                viewModel.descargas.state.value as? DownloadState.ReadyToInstall,
            )
        ) {
            // onFinished runs only 4000 ms after a successful prepare. The false branch logs and
            // never calls it.
            ResumeScheduler.mark("al volver")
            // Se avisa al llamador pasados 4 s.
            ResumeScheduler.schedule(4000L) { onFinished() }
        } else {
            Log.w(
                "ETV_UPDATE",
                "al volver: el aviso de Android que quedó por abrir no se abre " +
                    "(el manifiesto ya no ofrece esa versión)",
            )
        }
    }
}
