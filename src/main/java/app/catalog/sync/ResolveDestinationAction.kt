/*
 * Decides where the splash screen navigates from the device reading and logs timing and any
 * missing readings to telemetry. For catalog destinations it first starts the tunnel, may wait on
 * it and triggers a config warm-up. The destination is written to _destination once on either
 * path, after all of these steps.
 */
package app.catalog.sync

import android.util.Log
import app.layout.DestinoPantalla
import app.telemetry.Telemetry
import vpn.VpnState
import com.dorvivik.feature.splash.SplashViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import tunnel.TunnelMonitor

class ResolveDestinationAction(private val viewModel: SplashViewModel) {
	suspend fun run(scope: CoroutineScope) {
        Telemetry.startPhase("resolver_destino")
        val t0 = System.currentTimeMillis()

        // The result is passed to leerElAparato, and its timedOut and failed flags are read
        // afterwards to label the telemetry outcome.
        val result = AparatoResult()
        val estado = viewModel.leerElAparato(result)

        val registro = estado.hasCode
        val activacion = estado.hasService
        val config = estado.hasData

        // Checks run in order: a false code or service sends the user to its own screen, and an
        // unknown value falls back to the initial load. Only a true hasData goes Home. Example:
        // code true, service true and data null give CARGA_INICIAL.
        val destino: DestinoPantalla = when {
            registro == false -> DestinoPantalla.ACTIVACION
            registro == null  -> DestinoPantalla.CARGA_INICIAL
            activacion == false -> DestinoPantalla.COMPLETAR_ACTIVACION
            activacion == null  -> DestinoPantalla.CARGA_INICIAL
            config == true   -> DestinoPantalla.HOME      // ya hay datos -> Home
            else              -> DestinoPantalla.CARGA_INICIAL
        }
        val destination = viewModel.aDestinoDePantalla(destino)

        // === Observabilidad: con que se decidio ===
        val dur = System.currentTimeMillis() - t0
        // timedOut takes precedence over failed when both are set.
        val resultado = when {
            result.timedOut -> "timeout"
            result.failed   -> "fallo"
            else            -> "ok"
        }

        Telemetry.endPhase(
            startNanos = dur,
            count = null,
            phase = "resolver_destino",
            outcome = resultado,
        )

        // Si se decidio a ciegas (falta algun dato de la lectura), lo dejamos
        // registrado.
        if (registro == null || activacion == null || config == null) {
            val trace = "destino decidido a ciegas -> $destino"
            Log.w("ETV_SPLASH", trace)
            // Names only the missing readings. For example, a null code and a null data give
            // falto=codigo,datos.
            val faltaron = listOfNotNull(
                "codigo".takeIf { registro == null },
                "servicio".takeIf { activacion == null },
                "datos".takeIf { config == null },
            ).joinToString(",")
            Telemetry.logError(
                "arranque.a_ciegas",
                "falto=${faltaron.ifEmpty { "nada" }} destino=$destino",
            )
        }

        // Fuera del catalogo no hace falta el tunel: navegar ya.
        if (destination !is DestinoSplash.Catalog) {
            // Destinations outside the catalog skip the tunnel start, the wait and the config
            // warm-up.
            viewModel._destination.value = destination
            return
        }

        // === Arranque templado: levantar el tunel ===
        try {
            // A failure to start the tunnel is only logged, so navigation to the catalog still
            // goes ahead.
            viewModel.vpnRepository.connectTunnel("splash")
        } catch (e: Exception) {
            Telemetry.logStartupError("arranque_templado", e)
        }

        // === Estado actual del tunel ===
        val stateNow: VpnState? = runCatching {
            // Any exception while reading the first status emission becomes null, which skips the
            // wait.
            viewModel.vpnRepository.status.first().state
        }.getOrNull()
        // Only a tunnel that is already connecting or connected gets the delayed check with 10 000
        // ms. Any other or unknown state continues at once.
        if (stateNow in listOf(VpnState.Connecting, VpnState.Connected)) {
            // Tunel en marcha: darle hasta 10 s antes de navegar.
            TunnelMonitor.delayThenCheck(10_000)
        }

        // === Calentar la configuracion en background durante Splash ===
        viewModel.panelConfigRepository.triggerWarmConfig(SplashCheckLambda(viewModel, 3))

        // Set last, after the config warm-up has been triggered.
        viewModel._destination.value = destination
    }
}
