/*
 * Renders the mandatory update screen. It collects the view model's flows and a shared
 * cancellation event flow, decides whether the screen must block, and hands everything to
 * UpdateScreenContent. While a download is running, DownloadingDialog is drawn on top. A lifecycle
 * observer marks the continue path as cancelled when the app pauses and then resumes, and each new
 * mandatory phase clears those flags. Helper composables draw a dotted message list with the third
 * entry dimmed, and sendErrorReport packs a failure into an IncidenciaDeError for a save callback.
 */
package com.dorvivik.feature.update

import app.update.EstadoCancelacion
import app.update.LaunchState
import app.update.UpdateEventBus
import android.os.Build
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.ModoDeActualizacion
import app.update.model.InstallStage
import java.time.Instant
import app.account.ui.FondoMd as FondoDePantalla
import app.ui4.LocalRepositorioAvisos as LocalAvisos
import app.ui4.ColorUtils.accent as colorDeAcento
import app.ui4.puedeEnviarAviso as hayAviso
import ui.rememberEnviarIncidencia
import ui.LocalAppModes
import updatestatus.UpdatePhase
import app.update.UpdateScreenContent
import androidx.compose.runtime.rememberUpdatedState

/**
 * Draws a 13 dp accent-colored dot, at 40% alpha for index 2, matching the dimmed text that
 * MessageList uses for that entry.
 */
@Composable
internal fun CacheEntryRow(index: Int) {
    // The accent is read here, in composition, because the Canvas draw lambda is not composable.
    val color = colorDeAcento()
    Canvas(modifier = Modifier.size(13.dp)) {
        drawCircle(color = color, alpha = if (index == 2) 0.4f else 1f)
    }
}

internal fun sendErrorReport(errorId: PantallaDeError, stackTrace: String, userDesc: String, onSave: (IncidenciaDeError) -> Unit) {
    // Instant.toString gives an ISO-8601 UTC timestamp such as 2000-01-01T00:00:00Z.
    val date = Instant.now().toString()
    // Whatever arrives as stackTrace goes into detalle with a "version=" prefix, and UpdateScreen
    // passes the version element here.
    val extra = "version=$stackTrace"
    val aviso = ErrorDelAviso(userDesc, momento = date, detalle = extra)
    onSave(IncidenciaDeError(pantalla = errorId, error = aviso))
}

@Composable
internal fun MessageList(list: List<String>) {
    // Only the entry at index 2 is dimmed, in both its dot and its text, so lists shorter than
    // three show every entry at full strength.
    Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
        list.forEachIndexed { index, text ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                CacheEntryRow(index)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = text,
                    color = if (index == 2) Color(0xFF7E8D85) else Color.White,
                    fontSize = 12.sp
                )
            }
        }
    }
}

@Composable
fun UpdateScreen(viewModel: UpdateViewModel = hiltViewModel()) {
    val faseObligatoria by viewModel.faseObligatoria.collectAsState()
    val estado by viewModel.estado.updateState.collectAsState()
    val downloadState by viewModel.descargas.state.collectAsState()
    // This cancellation state comes from a shared event bus rather than the view model, so it can
    // be set by code outside this screen.
    val cancelacionVm by UpdateEventBus.eventsShared.collectAsState()

    // versionName falls back to an empty string when the state has no apk mode.
    val versionName = ModoDeActualizacion.apk(estado)?.versionName ?: ""
    val soloPrueba = CanalDePruebas.esDeLasPruebas(estado)

    // Forma en que aparece el instalador del sistema según la versión de Android
    val sdk = Build.VERSION.SDK_INT
    // API 28 and below maps to SOLA, 29 to 30 maps to PULSANDO_ABRIR, and 31 and above maps to
    // ABRIENDOLA. For example, API 30 gives PULSANDO_ABRIR.
    val fase = when {
        sdk <= 28 -> InstallStage.SOLA
        sdk <= 30 -> InstallStage.PULSANDO_ABRIR
        else -> InstallStage.ABRIENDOLA
    }

    val context = LocalContext.current
    // The raw State is kept so the same flag can be passed to UpdateScreenContent, and writes from
    // either side are shared.
    val salida = remember { mutableStateOf(false) }
    var autoDownloadTriggered by salida
    // The handler is enabled only while the flag is false. The first back press sets it and
    // disables the handler, so later presses fall through to the system.
    BackHandler(enabled = !autoDownloadTriggered) {
        autoDownloadTriggered = true
    }
    var fueAlInstalador by remember { mutableStateOf(false) }
    var continuarCancelado by remember { mutableStateOf(false) }

    // Keyed on Unit, so one collector logs every change of estado for as long as the screen is in
    // composition.
    LaunchedEffect(Unit) {
        snapshotFlow { estado }.collect { Log.d("UpdateScreen", "estado=$it") }
    }

    // Runs on the first composition and on every change of faseObligatoria, clearing the pause and
    // resume flags for the new phase.
    LaunchedEffect(faseObligatoria) {
        fueAlInstalador = false
        continuarCancelado = false
    }

    // Salir hacia el instalador y volver sin haber actualizado deja la pantalla bloqueada
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Any pause sets the flag, not only a trip to the installer.
                Lifecycle.Event.ON_PAUSE -> fueAlInstalador = true
                // addObserver replays events up to the current state. The ON_RESUME it delivers on
                // registration finds the flag false and does not block.
                Lifecycle.Event.ON_RESUME -> if (fueAlInstalador) continuarCancelado = true
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed when the screen leaves composition or the lifecycle owner
        // changes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val lanzamiento by viewModel.manager.launchState.collectAsState()

    // Bloquea al volver sin actualizar, si la descarga terminó mal o si la app no se lanzó.
    val bloquear = continuarCancelado ||
        cancelacionVm == EstadoCancelacion.CANCELADA ||
        cancelacionVm == EstadoCancelacion.FALLO ||
        cancelacionVm == EstadoCancelacion.SIN_ESPACIO ||
        cancelacionVm == EstadoCancelacion.SIN_RESPUESTA ||
        lanzamiento == LaunchState.NO_LANZADO

    // Computed once. Any failure, including a missing package, gives null, and versionName itself
    // may also be null.
    val packageVersionName = remember {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (_: Throwable) {
            null
        }
    }

    val proxControlMs by viewModel.manager.proximoReintento.collectAsState()
    val localContext = LocalAvisos.current
    val hayAvisoDeServicio = hayAviso(TipoDeAviso.SERVICIO)
    val enviarIncidencia = rememberEnviarIncidencia()

    val appModes = LocalAppModes.current
    val fasePantalla = remember { mutableStateOf(UpdatePhase.DESCARGANDO) }
    // The state is remembered once but overwritten on every recomposition: Error gives FALLO and
    // anything else gives DESCARGANDO. The State object is passed so the content reads the current
    // value.
    fasePantalla.value = if (downloadState is DownloadState.Error) UpdatePhase.FALLO else UpdatePhase.DESCARGANDO
    // The report lambda destructures (pantalla, motivo, version) and uses motivo's name, or an
    // empty string when it is null, as the description. The rememberUpdatedState wrappers hand the
    // content State objects that always hold the latest error reason, download state and retry
    // time.
    FondoDePantalla {
        // The mandatory screen itself: installing, or its failure with retry, restart and notify.
        UpdateScreenContent(
            packageVersionName, versionName, context, soloPrueba, viewModel, { appModes?.restart() },
            hayAvisoDeServicio, { (pantalla, motivo, version) -> sendErrorReport(pantalla, version, motivo?.name ?: "", enviarIncidencia) },
            fase, bloquear, rememberUpdatedState((downloadState as? DownloadState.Error)?.reason), fasePantalla,
            rememberUpdatedState(downloadState), salida, rememberUpdatedState(proxControlMs),
        )
        // A local copy is needed because a delegated property cannot be smart-cast to Downloading.
        val descarga = downloadState
        if (descarga is DownloadState.Downloading) {
            // Both callbacks only set the shared salida flag. Keep-using sets it true, and cancel
            // sets it false, which enables the back handler again.
            DownloadingDialog(
                downloading = descarga,
                versionName = versionName,
                onSeguirUsando = { autoDownloadTriggered = true },
                onCancel = { autoDownloadTriggered = false }
            )
        }
    }
}
