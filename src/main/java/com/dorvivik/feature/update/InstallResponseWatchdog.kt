/*
 * Waits up to the view model's install-response timeout for Android to answer a launched
 * installation, and on timeout picks one of three outcomes. Nothing happens if the installed
 * version code already reaches vcA. A second unanswered wait with a session resets the counter and
 * retries the synchronous install. Otherwise the counter grows and the usual buttons are offered
 * through InstallEvents. Both acting outcomes log, send a telemetry event and add a breadcrumb.
 */
package com.dorvivik.feature.update

import android.os.SystemClock
import android.util.Log
import diagnostics.InstallWait
import diagnostics.ResponseAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import app.telemetry.Telemetry
import updateflow.InstallEvent
import updateflow.InstallEvents

/**
 * Espera la respuesta de Android tras lanzar la instalacion. Si no llega a
 * tiempo, se ofrecen los botones de siempre; si ya habia pasado con una
 * sesion, se repite una vez por el camino de siempre.
 */
internal class InstallResponseWatchdog(
    private val viewModel: UpdateViewModel,
    private val vcA: Long,
    private val sesion: Int?,
    private val etiqueta: String?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val viewModel = viewModel
        val vcA: Long = vcA
        val etiqueta = etiqueta
        val inicio = SystemClock.elapsedRealtime()
        // withTimeoutOrNull yields null on timeout, and a null from awaitInstallResponse itself is
        // also treated as no answer.
        val vcB = withTimeoutOrNull(viewModel.installResponseTimeoutMs) {
            viewModel.awaitInstallResponse()
        }
        if (vcB == null) {
            val t = SystemClock.elapsedRealtime() - inicio
            // This is checked first, so an install that finished without a reply is left alone.
            val yaInstalada = viewModel.repository.installedVersionCode() >= vcA
            val tengoSesion = sesion != null
            // Only the buttons branch raises this counter, so with a session the first timeout
            // shows buttons and the next one retries: count 0 gives buttons, and count 1 gives a
            // retry that sets the count back to 0.
            val yaHabiaReintentado = viewModel.unansweredInstallCount >= 1
            val camino = when {
                yaInstalada -> ResponseAction.NADA
                tengoSesion && yaHabiaReintentado -> ResponseAction.CAMINO_DE_SIEMPRE
                else -> ResponseAction.BOTONES
            }
            when (camino) {
                ResponseAction.NADA -> Unit
                ResponseAction.BOTONES -> {
                    viewModel.unansweredInstallCount += 1
                    val resto = t / 1000
                    Log.w(
                        "ETV_UPDATE",
                        "instalar: Android no ha contestado en $resto s " +
                            "($etiqueta) → los botones de siempre (la sesión se conserva)",
                    )
                    Telemetry.event(
                        "actualizacion:sin_respuesta:",
                        Pair("vcA", vcA),
                    )
                    // Breadcrumb failures are swallowed so they cannot stop the event report that
                    // follows.
                    runCatching {
                        Telemetry.breadcrumb(InstallWait.describe(etiqueta, t))
                    }
                    InstallEvents.report(InstallEvent.SIN_RESPUESTA, null)
                }
                ResponseAction.CAMINO_DE_SIEMPRE -> {
                    viewModel.unansweredInstallCount = 0
                    Log.w(
                        "ETV_UPDATE",
                        "instalar: Android vuelve a no contestar con la sesión " +
                            "$sesion → el camino de siempre, una vez",
                    )
                    Telemetry.event(
                        "actualizacion:sin_respuesta:",
                        Pair("vcA", vcA),
                    )
                    runCatching {
                        Telemetry.breadcrumb(InstallWait.describe(etiqueta, t))
                    }
                    viewModel.retrySynchronousInstall()
                }
            }
        }
            }
}
