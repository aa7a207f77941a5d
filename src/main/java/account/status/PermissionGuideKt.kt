/*
 * Shows a full-screen guide for granting the install permission, with action buttons, an optional
 * route card and an exit confirmation on back. PermissionGuideScreen holds three pieces of
 * remembered state: the exit-dialog flag, a count of returns from the settings screen, and a flag
 * set when the settings button is tapped. It passes them through wrapInSurfaceContent to
 * guideColumn, which reads and writes them. The permission is rechecked through
 * onRefreshPermission on every resume and on a 5-second loop. The return count decides whether the
 * route card and the later-reminder note appear.
 */
package account.status

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.retry.FlowWaiter
import app.ui4.ActionLine
import app.ui4.ButtonStyle
import app.ui4.ColorPalette
import app.ui4.Medidas
import app.ui4.ColorUtils.accent as accentColor
import app.ui4.optionList as actionRow
import app.ui4.ThemeColors
import app.account.ui.Hint
import app.ui4.MarcaActual
import app.ui4.ConfirmDialog as confirmDialog
import app.ui4.lineHeader
import app.ui4.puedeEnviarAhora
import app.ui4.sectionTitle
import app.ui4.defaultTextStyle as wrapInSurface
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import ui.rememberEnviarIncidencia
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.core.network.update.InstallPermissionGuide
import java.time.Instant
import kotlinx.coroutines.delay
import app.ui4.ColorUtils

/** Saltos de línea equilibrados para el texto explicativo. */
val PERMISSION_FLAGS: LineBreak =
    LineBreak(LineBreak.Strategy.Balanced, LineBreak.Strictness.Default, LineBreak.WordBreak.Default)

/**
 * Guía del permiso de instalación que necesitan las actualizaciones automáticas:
 * explica cómo concederlo, lleva a Ajustes y vuelve a comprobarlo.
 */
@Composable
fun PermissionGuideScreen(
    via: InstallPermissionGuide.Via,
    onOpenSettings: Function0<Unit>,
    onRefreshPermission: Function0<Unit>,
) {
    // Captured here because the exit dialog's confirm action needs it to finish the Activity.
    val context = LocalContext.current

    // True while the exit confirmation dialog is shown. A back press sets it, the dialog's dismiss
    // clears it, and the action buttons are not composed while it is true.
    val permissionGuidePressId = remember { mutableStateOf(false) }

    // Counts resumes that follow a tap on the settings button. It is held with remember, so it
    // starts again from zero if this composable leaves the composition.
    val permissionAttempts = remember { mutableStateOf(0) }

    // Set true when the settings button is tapped and consumed on the next ON_RESUME, so a resume
    // without that tap never counts as an attempt.
    val rememberSaveble = remember { mutableStateOf(false) }

    // Disabled while the dialog is up, so a second back press is not intercepted here and is left
    // to other handlers.
    BackHandler(enabled = !permissionGuidePressId.value) {
        permissionGuidePressId.value = true
    }

    val lifecycleOwnerLocal = LocalLifecycleOwner.current

    // Al volver de Ajustes cuenta un intento y vuelve a comprobar el permiso.
    DisposableEffect(lifecycleOwnerLocal) {
        // If the lifecycle is already resumed when the observer is added, the registry delivers
        // ON_RESUME right away, so the permission is also checked once on entry.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Example: tap the settings button (flag true), then come back (flag false,
                // attempts 0→1, so debeEnsenarLaRuta now gets true). A later resume without a tap
                // only refreshes.
                if (rememberSaveble.value) {
                    rememberSaveble.value = false
                    permissionAttempts.value += 1
                }
                onRefreshPermission()
            }
        }
        lifecycleOwnerLocal.lifecycle.addObserver(observer)
        // Removing the observer keeps a replaced lifecycle owner, or a screen that has been left,
        // from calling onRefreshPermission.
        onDispose {
            lifecycleOwnerLocal.lifecycle.removeObserver(observer)
        }
    }

    // Comprueba el permiso periódicamente.
    LaunchedEffect(Unit) {
        // The first check waits for awaitReady to return, and each later check waits for it again,
        // so polling pauses whenever awaitReady suspends. The loop ends when the effect is
        // cancelled as the composable leaves.
        FlowWaiter.awaitReady()
        while (true) {
            delay(5000)
            onRefreshPermission()
            FlowWaiter.awaitReady()
        }
    }

    // Decides on each recomposition whether the incident button is listed. onReportIncident wraps
    // the text with the screen id, the via name and the current instant in ISO-8601 form.
    val showIncidentButton = puedeEnviarAhora(TipoDeAviso.SERVICIO)
    val enviar = rememberEnviarIncidencia()
    val onReportIncident: (String) -> Unit = { texto ->
        enviar(IncidenciaDeError(PantallaDeError.ACTUALIZACION_PERMISO_DE_INSTALAR, error = ErrorDelAviso(tipo = via.name, momento = Instant.now().toString(), detalle = texto)))
    }
    wrapInSurfaceContent(
        context = context,
        via = via,
        showRoute = InstallPermissionGuide.debeEnsenarLaRuta(via, permissionAttempts.value >= 1),
        onOpenSettings = onOpenSettings,
        onRefreshPermission = onRefreshPermission,
        showIncidentButton = showIncidentButton,
        onReportIncident = onReportIncident,
        granted = rememberSaveble,
        dialogState = permissionGuidePressId,
        attempts = permissionAttempts
    )
}

/**
 * Paints the primary-colour background and layers the header, the guide column and the exit dialog
 * in a Box. It finishes the Activity when exit is confirmed and otherwise only forwards the state
 * it receives.
 */
@Composable
private fun wrapInSurfaceContent(
    context: Context,
    via: InstallPermissionGuide.Via,
    showRoute: Boolean,
    onOpenSettings: () -> Unit,
    onRefreshPermission: () -> Unit,
    showIncidentButton: Boolean,
    onReportIncident: (String) -> Unit,
    granted: MutableState<Boolean>,
    dialogState: MutableState<Boolean>,
    attempts: MutableState<Int>
) {
    wrapInSurface {
        val backgroundModifier = Modifier.fillMaxSize().background(
            color = ColorPalette.primary,
            shape = RectangleShape
        )

        val modifier = backgroundModifier.focusGroup()

        // Children are drawn in order, so the dialog sits above the column and the header.
        Box(modifier = modifier,
            contentAlignment = Alignment.TopStart,
            content = {
                lineHeader(null)
                guideColumn(
                    via,
                    showRoute,
                    onOpenSettings,
                    onRefreshPermission,
                    showIncidentButton,
                    onReportIncident,
                    granted,
                    dialogState,
                    attempts
                )
                confirmDialog(
                    dialogState.value,
                    "¿Salir de ${ColorUtils.currentThemeName()}?",
                    { dialogState.value = false },
                    { (context as? Activity)?.finish() }
                )
            })
    }
}

/**
 * Builds the scrolling content. The vertical margin from Medidas and the extra 50 dp of top
 * padding add up.
 */
@Composable
private fun guideColumn(
    via: InstallPermissionGuide.Via,
    showRoute: Boolean,
    onOpenSettings: () -> Unit,
    onRefreshPermission: () -> Unit,
    showIncidentButton: Boolean,
    onReportIncident: (String) -> Unit,
    granted: MutableState<Boolean>,
    dialogState: MutableState<Boolean>,
    attempts: MutableState<Int>
) {
    Column(
        modifier = Modifier.fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                horizontal = Medidas.margenHorizontal,
                vertical = Medidas.margenSuperior
            )
            .padding(top = 50.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        sectionTitle("ACTUALIZACIONES AUTOMÁTICAS")
        Spacer(Modifier.height(7.dp))
        Text(
            text = "Permite las actualizaciones automáticas",
            color = Color.Gray,
            fontSize = 26.sp,
            fontWeight = FontWeight.ExtraLight,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        // Read once and passed to the explanation, the style choice and the route card, so all
        // three agree on the Android version.
        val sdkInt = Build.VERSION.SDK_INT
        Text(
            text = InstallPermissionGuide.explicacion(via, sdkInt),
            modifier = Modifier.width(560.dp),
            color = ColorPalette.BodyText,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
            style = if (InstallPermissionGuide.lineasEquilibradas(via, sdkInt)) {
                // Only the ambient style's lineBreak is replaced. The explicit colour, size,
                // alignment and line height above still take precedence.
                LocalTextStyle.current.copy(lineBreak = PERMISSION_FLAGS)
            } else {
                LocalTextStyle.current
            }
        )
        // showRoute comes from debeEnsenarLaRuta, given whether at least one return from settings
        // has been counted.
        if (showRoute) {
            Spacer(Modifier.height(15.dp))
            settingsRouteCard(via, sdkInt)
        }
        Spacer(Modifier.height(22.dp))
        // While the exit dialog is visible the buttons are not composed, so they cannot be pressed
        // behind it.
        if (!dialogState.value) {
            actionRow(
                listOfNotNull(
                    ActionLine("Reintentar", ButtonStyle.PRINCIPAL) { onRefreshPermission() },
                    ActionLine(InstallPermissionGuide.etiqueta(via), ButtonStyle.CRISTAL) {
                        // Marks the next resume as a return from settings. It is set before
                        // onOpenSettings, which can pause the screen at once.
                        granted.value = true
                        onOpenSettings()
                    },
                    if (showIncidentButton) {
                        ActionLine("Notificar incidencia", ButtonStyle.CRISTAL) {
                            // The report carries the via, the moment and the attempt count. For example,
                            // after two returns from Ajustes its detail reads "vueltas_sin_conceder=2".
                            onReportIncident("vueltas_sin_conceder=${attempts.value}")
                        }
                    } else {
                        // listOfNotNull drops this null, leaving only the two buttons.
                        null
                    }
                ),
                selected = "permiso-$via"
            )
        }
        // From the third counted return on, a note says the request will come again later.
        if (attempts.value >= 3) {
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Si ahora no puedes, la aplicación te lo volverá a pedir más adelante.",
                color = ColorPalette.Hint,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(20.dp))
        Text(
            text = "Tu sesión, tu contenido y tus ajustes se mantienen.",
            color = ColorPalette.Hint,
            fontSize = 9.sp,
            fontFamily = FontFamily.Serif,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun settingsRouteCard(via: InstallPermissionGuide.Via, sdkInt: Int) {
    // The same shape is used for the clip and the border, so the rectangular background is rounded
    // by the clip and the outline follows the same corners.
    val shape = RoundedCornerShape(11.dp)
    Column(
        modifier = Modifier.width(560.dp)
            .clip(shape)
            .background(ThemeColors.surface, RectangleShape)
            .border(0.5.dp, accentColor().copy(alpha = 0.22f), shape)
            .padding(horizontal = 18.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        sectionTitle("DÓNDE ESTÁ EN LOS AJUSTES DE TU DISPOSITIVO")
        Spacer(Modifier.height(5.dp))
        // The route text comes from rutaDelMenu for the same via and sdkInt that chose the
        // explanation above.
        Text(
            text = InstallPermissionGuide.rutaDelMenu(via, sdkInt),
            color = Color.Gray,
            fontSize = 11.5.sp,
            fontFamily = FontFamily.Serif,
            textAlign = TextAlign.Center
        )
    }
}
