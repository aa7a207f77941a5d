/*
 * Runs the view model's install launch and stores LANZADO or NO_LANZADO in launchResult, treating
 * any thrown error other than cancellation as not launched.
 */
package com.dorvivik.feature.update

import android.util.Log
import java.util.concurrent.CancellationException
import app.update.LaunchState

internal class LaunchInstallTask(
    private val viewModel: UpdateViewModel,
    private val install: DownloadState.ReadyToInstall,
    private val relaunch: Boolean,
) {
    suspend operator fun invoke() {
        // Un fallo al lanzar se registra y cuenta como no lanzado.
        val confirmado = try {
            viewModel.launchInstall(install, relaunch)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
        Log.w("ETV_UPDATE", "instalar: fall\u00f3 al lanzarlo " +
        "(${e.javaClass.simpleName} ${e.message})"
    )
        false
    }
        viewModel.launchResult.value = if (confirmado) LaunchState.LANZADO else LaunchState.NO_LANZADO
}
}
