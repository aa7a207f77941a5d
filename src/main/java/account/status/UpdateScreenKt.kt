/*
 * Builds the safe-mode screen that reports the update status and offers search, download, install,
 * restart and exit. It reads four flows from the updater and derives one UpdatePhase from them,
 * with the download state taking precedence over the search result. It then maps that phase to a
 * status message and a button label, and passes them to FullScreenMessage. A LaunchedEffect
 * reports each change of download state, flag, text or mandatory mode back to the updater. Back
 * presses open a confirmation dialog instead of leaving, and confirming it calls cerrarApp.
 */
package account.status

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.feature.update.ApkUpdateManager
import com.dorvivik.feature.update.DownloadState
import recovery.AppMode
import recovery.RecoveryAction
import app.ui4.ConfirmDialog
import ui.FullScreenMessage
import ui.LocalAppModes
import ui.RecoveryOptions
import ui.ErrorIcon as ScreenKind
import app.ui4.MarcaActual
import ui.cerrarApp
import ui.rememberAvisoAction
import app.ui4.puedeEnviarAviso as rememberAvisoActivo
import updatestatus.StatusTexts
import updatestatus.UpdatePhase
import app.ui4.ColorUtils

/**
 * Pantalla de modo seguro: estado de la actualización, descarga e instalación, y salida del
 * programa de pruebas.
 */
@Composable
fun UpdateScreen(
    updater: ApkUpdateManager,
    isChecking: Boolean,
    showTestExit: Boolean,
    onBuscar: () -> Unit,
    lastCheckMs: Long?,
    onSalirDelPrograma: () -> Unit,
) {
    val context: Context = LocalContext.current
    val updateState by updater.updateState.collectAsStateWithLifecycle()
    val downloadState by updater.downloadFlow.collectAsStateWithLifecycle()
    val flag by updater.flagFlow.collectAsStateWithLifecycle()
    val text by updater.apkLanzada.collectAsStateWithLifecycle()

    // A non-null info means a version is on offer, and it selects HAY_VERSION when no download
    // state applies.
    val info = ModoDeActualizacion.apk(updateState)
    val obligatoria = ModoDeActualizacion.de(updateState) == ModoDeActualizacion.Modo.OBLIGATORIA
    val appModes = LocalAppModes.current
    // Con un aviso de SERVICIO activo se ofrece su acción en la pantalla.
    val avisoActivo = rememberAvisoActivo(TipoDeAviso.SERVICIO)
    val avisoAction = rememberAvisoAction()
    // Fase que se muestra: primero manda la descarga; si no hay ninguna, la búsqueda.
    val state = when (downloadState) {
        is DownloadState.ReadyToInstall -> UpdatePhase.LISTA
        is DownloadState.Downloading,
        is DownloadState.VerifyingSha256,
        is DownloadState.RequestingPermissions,
        is DownloadState.CheckingPermissions -> UpdatePhase.DESCARGANDO
        is DownloadState.Error -> UpdatePhase.FALLO
        else -> when {
            info != null -> UpdatePhase.HAY_VERSION
            isChecking -> UpdatePhase.BUSCANDO
            else -> UpdatePhase.AL_DIA
        }
    }
    // The progress fraction is turned into a whole percent, so 0.456 becomes 45.6 and then 45, and
    // out-of-range values are clamped to 0–100. Any state other than Downloading shows 0.
    val progreso = (downloadState as? DownloadState.Downloading)?.progress
        ?.times(100)?.toInt()?.coerceIn(0, 100) ?: 0
    val versionName = info?.versionName
    // A versionName of "2.3" gives "la 2.3", which is reused in the download message and the
    // button labels.
    val laVersion = versionName?.let { "la $it" } ?: "la versión nueva"

    // Only BUSCANDO and DESCARGANDO get a null buttonLabel, and that null is what turns on
    // showProgress further down.
    val d = when (state) {
        UpdatePhase.BUSCANDO -> StatusTexts("Buscando una versión nueva…", null)
        UpdatePhase.AL_DIA -> StatusTexts(
            "No hay ninguna versión nueva. Vuelve a buscar más tarde.",
            "Buscar de nuevo",
        )
        UpdatePhase.HAY_VERSION -> StatusTexts(
            "Hay una versión nueva: ${versionName ?: "—"}.",
            "Actualizar a $laVersion",
        )
        UpdatePhase.DESCARGANDO -> StatusTexts("Descargando $laVersion… $progreso %", null)
        UpdatePhase.LISTA -> StatusTexts("Lista para instalar.", "Instalar $laVersion")
        UpdatePhase.FALLO -> StatusTexts("No se ha podido descargar. Pulsa Reintentar.", "Reintentar")
    }

    // The effect restarts whenever any of the four keys changes, so the updater is told about each
    // new combination. A call still running from the previous keys is cancelled.
    LaunchedEffect(downloadState, flag, text, obligatoria) {
        updater.alCambiarEstado(downloadState, flag, text, obligatoria)
    }

    var showExitDialog by remember { mutableStateOf(false) }
    // The handler is disabled while the dialog is showing, so it does not keep re-setting the flag
    // on repeated back presses.
    BackHandler(enabled = !showExitDialog) { showExitDialog = true }

    Box(Modifier.fillMaxSize()) {
        val salirDelPrograma = if (showTestExit) "Salir del programa de pruebas" else null
        // When no app modes are provided, the restart action does nothing.
        val onRestart: () -> Unit = { appModes?.restart() }
        // Without an active service notice, null is passed, so no notice action is wired. With
        // one, the action receives the current phase.
        val onAviso: (() -> Unit)? = if (avisoActivo) {
            { avisoAction(state) }
        } else {
            null
        }
        // The time of the last check is passed only in AL_DIA, the phase where the search found
        // nothing new.
        val recovery = RecoveryOptions(
            RecoveryAction.REINICIAR_LA_APP,
            onRestart,
            onAviso,
            if (state == UpdatePhase.AL_DIA) lastCheckMs else null,
            appModes != null && appModes.isActive(AppMode.MODO_SEGURO),
        )
        FullScreenMessage(
            kind = ScreenKind.DESCARGA,
            title = "Modo seguro",
            message = "La aplicación se ha cerrado varias veces al abrirse y se ha detenido. Desde aquí puedes instalar una versión nueva por la conexión cifrada.",
            primaryLabel = d.buttonLabel,
            onPrimary = {
                if (state == UpdatePhase.LISTA) {  // instalar la ya descargada; si no, buscar (y descargar)
                    // The primary button installs the downloaded package in LISTA. In every other
                    // phase, including FALLO, it goes back to searching through onBuscar.
                    updater.launchInstall(true)
                } else {
                    onBuscar()
                }
            },
            onBack = { },
            status = d.message,
            showProgress = d.buttonLabel == null,
            secondaryLabel = salirDelPrograma,
            onSecondary = onSalirDelPrograma,
            recovery = recovery,
        )

        // Dismissing the dialog only hides it. Confirming it closes the app through the context.
        ConfirmDialog(
            showExitDialog,
            "¿Salir de ${ColorUtils.currentThemeName()}?",
            { showExitDialog = false },
            context::cerrarApp,
        )
    }
}
