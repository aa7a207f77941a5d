package app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleEventObserver
import app.ui4.ChipModel
import app.ui4.MessageDialog
import app.ui4.OpcionRapida
import app.ui4.RemoveFromContinueWatchingButton
import app.ui4.ToggleOption
import app.ui4.AppColorsRed as Tono
import app.ui4.dialogCard
import app.ui4.backgroundOverlay
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.avisos.TipoDeAviso

// Other names under which the home and player screens call pieces of the kit where an import alias can't stand for
// them (other member names, other arguments, pieces put together); plain renames are import aliases at the callers.

/** MessageDialog, as the home screen's service notice names it; a null exit label keeps MessageDialog's. */
@Composable
fun NoticeCard(
    type: ChipModel, titulo: String, mensaje: String, principal: String?, onPrincipal: (() -> Unit)?, onSalida: () -> Unit,
    modifier: Modifier?, salida: String?, detail: String?, note: String?, showIcon: Boolean, centered: Boolean,
    compact: Boolean, secundario: String?, onSecundario: (() -> Unit)?, extra: String?, onExtra: (() -> Unit)?,
    observer: LifecycleEventObserver? = null,
) = MessageDialog(type, titulo, mensaje, principal, onPrincipal ?: {}, onSalida, modifier ?: Modifier, salida ?: "Salir de la app",
    detail, note, showIcon, centered, compact, secundario, onSecundario ?: {}, extra, onExtra ?: {}, observer)

/** A title that is no longer in the catalogue: its [actions] (RemoveFromContinueWatchingButton) on a dialog card; Back closes it. */
@Composable
fun UnavailableDialog(titulo: String, actions: List<OpcionRapida>, onDismiss: () -> Unit, mensaje: String) {
    ToggleOption(true)
    BackHandler { onDismiss() }
    // El foco entra en la primera acción al abrirse, como en los demás diálogos del inicio.
    val foco = remember { FocusRequester() }
    LaunchedEffect(Unit) { foco.requestFocus() }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        backgroundOverlay()
        dialogCard(Tono.MENTA, null, titulo, mensaje) {
            actions.forEachIndexed { i, it -> RemoveFromContinueWatchingButton(it, if (i == 0) Modifier.focusRequester(foco) else Modifier) }
        }
    }
}

/**
 * Las acciones del panel de error del inicio (app/ui2/ScreenLambda, kind 8): Reintentar, Ir a
 * Configuración y, si se puede avisar del servicio, Notificar incidencia.
 */
@Composable
fun StatusActions(onRetry: () -> Unit, onAccount: (() -> Unit)?, onReport: () -> Unit) {
    val canSend = app.ui4.puedeEnviarAhora(TipoDeAviso.SERVICIO)
    app.ui4.optionList(
        listOfNotNull(
            app.ui4.ActionLine("Reintentar", app.ui4.ButtonStyle.PRINCIPAL, onRetry),
            app.ui4.ActionLine("Ir a Configuración", app.ui4.ButtonStyle.CRISTAL, onAccount ?: {}),
            if (canSend) app.ui4.ActionLine("Notificar incidencia", app.ui4.ButtonStyle.CRISTAL, onReport) else null,
        ),
        "error-inicio",
    )
}

/**
 * La pantalla de error del reproductor: título, subtítulo, cuerpo y los [botones] (texto y estilo)
 * sobre una tarjeta del kit, con el foco de mando en [seleccionado]; las teclas las lleva el
 * reproductor.
 */
@Composable
fun ErrorScreen(
    titulo: String,
    subtitulo: String,
    cuerpo: String?,
    botones: List<Pair<String, app.ui4.ButtonStyle>>,
    seleccionado: Int,
    modifier: Modifier?,
) = Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    backgroundOverlay()
    dialogCard(Tono.ROJO, titulo, subtitulo, cuerpo, modifier ?: Modifier) {
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
        ) {
            botones.forEachIndexed { i, (texto, estilo) -> app.ui4.styledLabel(texto, estilo, i == seleccionado) }
        }
    }
}

/**
 * Lo que envía el aviso del contenido que se reproduce (su tipo, id y título, y el fallo del
 * reproductor), como lo pide la pantalla del reproductor con OK sobre su error.
 */
@Composable
fun rememberNotificarAviso(): (app.player.PlayerUiState) -> Unit {
    val enviar = app.ui4.crearAccionAviso()
    return androidx.compose.runtime.remember(enviar) {
        { estado ->
            val tipo = PantallaDeError.contenidoDelReproductor(estado.contentType, estado.contentId, null, null).first
            enviar(ObjetivoDeAviso(tipo, estado.contentId.toString(), estado.title, errorReproductor = estado.errorKind?.name))
        }
    }
}
