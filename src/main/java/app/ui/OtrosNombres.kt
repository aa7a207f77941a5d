package app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleEventObserver
import app.ui4.ChipModel
import app.ui4.Medidas
import app.ui4.MessageDialog
import app.ui4.OpcionRapida
import app.ui4.RemoveFromContinueWatchingButton
import app.ui4.RequestCounters
import app.ui4.ToggleOption
import app.ui4.Tono
import app.ui4.dialogCard
import app.ui4.infoMessage
import app.ui4.backgroundOverlay
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import ui.AppBranding
import ui.rememberEnviarIncidencia

// Other names under which the home and catalogue screens call pieces of the kit; each hands on to the piece it names.

/** Márgenes de la pantalla de inicio (Medidas del kit). */
object AppDimens {
    val topPadding: Dp = Medidas.margenSuperior
    val horizontalPadding: Dp = Medidas.margenHorizontal
    val bottomPadding: Dp = Medidas.margenSuperior
}

/** El nombre de la app que ve el usuario (AppBranding). */
object AppInfo {
    fun displayName(): String = AppBranding.appName()
}

/** Cuántos diálogos hay abiertos (RequestCounters.pendingRequests, que cuenta ToggleOption). */
object DialogTracker {
    val openCount = RequestCounters.pendingRequests
}

/** The icon of a message dialog. */
typealias NoticeStyle = ChipModel

/** A dialog's quick action: OpcionRapida ("Quitar de Seguir viendo") running [onSelect]. */
fun DialogAction(onSelect: () -> Unit): OpcionRapida = OpcionRapida(onSelect = onSelect)

/** app.ui4.ConfirmDialog, as the home screen's exit question names it. */
@Composable
fun ConfirmDialog(visible: Boolean, titulo: String, onDismiss: () -> Unit, onConfirm: () -> Unit) =
    app.ui4.ConfirmDialog(visible, titulo, onDismiss, onConfirm)

/** MessageDialog, as the home screen's service notice names it; a null exit label keeps MessageDialog's. */
@Composable
fun NoticeCard(
    type: NoticeStyle, titulo: String, mensaje: String, principal: String?, onPrincipal: (() -> Unit)?, onSalida: () -> Unit,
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
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        backgroundOverlay()
        dialogCard(Tono.MENTA, null, titulo, mensaje) {
            actions.forEach { RemoveFromContinueWatchingButton(it, Modifier) }
        }
    }
}

/** infoMessage, as the home and catalogue screens name their loading text. */
@Composable
fun LoadingScreen(texto: String) = infoMessage(texto)

@Composable
fun LoadingMessage(texto: String) = infoMessage(texto)

/** puedeEnviarAviso, as the home screen names it. */
@Composable
fun rememberCanReportIncident(tipo: TipoDeAviso): Boolean = app.ui4.puedeEnviarAviso(tipo)

/** rememberEnviarIncidencia, as the home screen names it. */
@Composable
fun rememberIncidentReporter(): (IncidenciaDeError) -> Unit = rememberEnviarIncidencia()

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

/** El acento en uso (ColorUtils.accent), as the catalogue names it. */
fun accentColor(): androidx.compose.ui.graphics.Color = app.ui4.ColorUtils.accent()

/** The kit's Text (ui.Text), as the catalogue content names it. */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
    fontSize: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
    fontWeight: androidx.compose.ui.text.font.FontWeight? = null,
    fontFamily: androidx.compose.ui.text.font.FontFamily? = null,
    letterSpacing: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
    lineHeight: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    overflow: androidx.compose.ui.text.style.TextOverflow = androidx.compose.ui.text.style.TextOverflow.Clip,
) = ui.Text(text, modifier, color, fontSize, fontWeight, fontFamily, letterSpacing, lineHeight = lineHeight, maxLines = maxLines,
    overflow = overflow)

/** The kit's Text, as the guide names its chip labels. */
@Composable
fun LabelText(
    text: String,
    color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
    fontSize: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
    fontWeight: androidx.compose.ui.text.font.FontWeight? = null,
) = ui.LabelText(text, color, fontSize, fontWeight)

/** The kit's AnnotatedText, as the guide names it. */
@Composable
fun AnnotatedText(
    text: androidx.compose.ui.text.AnnotatedString,
    modifier: Modifier = Modifier,
    color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
    fontSize: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
    fontWeight: androidx.compose.ui.text.font.FontWeight? = null,
    overflow: androidx.compose.ui.text.style.TextOverflow = androidx.compose.ui.text.style.TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) = app.ui4.AnnotatedText(text, modifier, color, fontSize, fontWeight, overflow = overflow, maxLines = maxLines)

typealias ButtonVariant = app.ui4.ButtonStyle

/** Un punto de foco que se pide por código (PendingResultGate). */
typealias FocusHandle = app.ui4.PendingResultGate

/** Márgenes del catálogo (Medidas del kit). */
object LayoutDimens {
    val CatalogSidePadding: Dp = Medidas.margenHorizontal
}

/** optionButton, as the catalogue names its report button. */
@Composable
fun AppButton(texto: String, estilo: app.ui4.ButtonStyle, onClick: () -> Unit, modifier: Modifier = Modifier) =
    app.ui4.optionButton(texto, estilo, onClick, modifier)

/** MostrarObjetivo: the report sheet for [objetivo], as the catalogue names it. */
@Composable
fun AvisoDialog(objetivo: com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso, onCerrar: () -> Unit) =
    app.ui4.MostrarObjetivo(objetivo, onCerrar)

/** ParentalPinGate, as the catalogue's adult tab names it. */
@Composable
fun ParentalControlDialog(control: app.pinlock.PinLockManager, onDesbloqueado: () -> Unit, onCancelar: () -> Unit) =
    app.ui4.ParentalPinGate(control, onDesbloqueado, onCancelar)

/** puedeEnviarAviso for the [tipo] and [clave] of what is playing, as the player names it. */
@Composable
fun rememberAvisoActivo(tipo: TipoDeAviso, clave: String?): Boolean = app.ui4.puedeEnviarAviso(tipo, clave)

/** rememberMantenimientoActivo, as the player names it. */
@Composable
fun rememberMantenimiento(
    seccion: com.dorvivik.core.network.panel.mantenimiento.SeccionDelServicio?,
    canal: String? = null,
): com.dorvivik.core.network.panel.mantenimiento.Mantenimiento? = app.ui4.rememberMantenimientoActivo(seccion, canal)

/** mensajeDeMantenimiento, as the player names it. */
fun maintenanceNotice(mantenimiento: com.dorvivik.core.network.panel.mantenimiento.Mantenimiento): app.ui4.MaintenanceMessage =
    app.ui4.mensajeDeMantenimiento(mantenimiento)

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
