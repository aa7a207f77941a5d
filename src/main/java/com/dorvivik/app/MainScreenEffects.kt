package com.dorvivik.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.update.UpdateScreen
import com.dorvivik.feature.update.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import java.util.Locale
import kotlin.coroutines.Continuation
import red.EstadoDeRed
import red.RedCaida
import app.telemetry.Telemetry as Registro
import vpn.ConnectionInfo
import vpn.VpnState

/**
 * The main screen's network effect (kind 1), run each time the network state changes: a lost
 * network is logged; when it is back and the tunnel is down, the tunnel is connected again.
 */
internal class EfectoDeEstado(
    val activity: MainActivity,
    val red: State<*>,
    completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (red.value as EstadoDeRed == RedCaida) {
            Registro.logAction("red:caida")
            return
        }
        val estado = activity.vpnRepository.status.first().state
        if (estado != VpnState.Connected && estado != VpnState.Connecting) {
            activity.vpnRepository.connectTunnel("red_vuelve")
        }
    }
}

/**
 * The update's effect when the main screen opens: once the tunnel is up, the update check runs
 * (the model shows what it finds).
 */
internal class EfectoDeActualizacion(
    val model: UpdateViewModel,
    val activity: MainActivity,
    val vpn: State<*>,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow { (vpn.value as ConnectionInfo).state }.first { it == VpnState.Connected }
        activity.checkForUpdates()
    }
}

/**
 * Logs the update offer that the main screen shows ([mostrar]) for [versionCode], once it is shown
 * while nothing plays.
 */
internal class EfectoDeVersion(
    val versionCode: Long?,
    val mostrar: Boolean,
    val reproduciendo: State<*>,
    completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (versionCode != null && mostrar && reproduciendo.value != true) {
            Registro.logAction("actualizacion:mostrada:$versionCode")
        }
    }
}

/**
 * The main screen's blocks (no tunnel, a forced update, an invalid session, a blocked line, a
 * missing permission): with no tunnel and nothing else in the way, a voluntary update's card is
 * offered after 20 s (UpdatePromptCoroutine).
 */
internal class EfectoDeBloqueos(
    val desconectada: Boolean,
    val porActualizacion: Boolean,
    val activity: MainActivity,
    val updateState: State<*>,
    val sesionInvalida: State<*>,
    val lineaBloqueada: State<*>,
    val faltantes: State<*>,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) = UpdatePromptCoroutine(
        desconectada, porActualizacion, activity, updateState as State<UpdateState>,
        sesionInvalida as State<Boolean>, lineaBloqueada as State<Boolean>, faltantes as State<Boolean>,
    )
}

/** The main screen's fixed contents: a forced update whose download is under way shows the update screen. */
internal object ContenidosFijos {
    val contenido: @Composable () -> Unit = { UpdateScreen() }
}

/**
 * The client code that the expired-service screen shows (AppCoroutineBlock kind 5, which the main
 * screen hands produceState): the stored client id, as its first eight letters or digits in upper
 * case when it has them, else whole; null when there is none.
 */
internal fun codigoDelCliente(activity: MainActivity): suspend ProduceStateScope<String?>.() -> Unit = {
    val identidad = runCatching { activity.clientIdLoader.loadClientId() }.getOrNull()
    value = identidad?.let { id ->
        id.trim().take(8).takeIf { it.length == 8 && it.all(Char::isLetterOrDigit) }?.uppercase(Locale.ROOT) ?: id
    }
}
