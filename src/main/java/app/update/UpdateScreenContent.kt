/*
 * Draws the full-screen update screen from state passed in by the caller and picks one of two
 * layouts from statusState: a failure layout for FALLO and an install layout for every other
 * phase. The failure layout reads downloadState to choose the message, the PantallaDeError value
 * and the reason sent with incident reports. It offers retry, restart and optional notify buttons
 * that call back into viewModel, restartAction and onNotify. The install layout lists progress
 * lines and offers install, restart and notify buttons while canInstall is true. busyState is
 * shared by both button lists and the exit dialog: while it is true the dialog is visible and no
 * buttons are composed, and dismissing the dialog sets it back to false.
 */
package app.update

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.ErrorReason
import com.dorvivik.feature.update.UpdateViewModel
import app.retry.RetryGuard
import app.update.model.InstallStage
import updatestatus.UpdatePhase
import app.ui4.Medidas
import com.dorvivik.feature.update.MessageList as ProgressSteps
import app.update.UpdateBackdrop as UpdateBackground
import app.ui4.ConfirmDialog as ExitDialog
import app.ui4.ActionLine
import app.ui4.ButtonStyle
import app.ui4.ColorPalette
import app.ui4.DimensionConstants
import app.ui4.optionList
import ui.ScreenTitle
import app.ui4.MarcaActual
import app.ui4.ThemeColors
import app.ui4.ColorUtils

/** Contenido de la pantalla de actualización (obligatoria o de pruebas). */
@Composable
internal fun UpdateScreenContent(
    currentVersion: String?,
    newVersion: String,
    context: Context,
    isTestVersion: Boolean,
    viewModel: UpdateViewModel,
    restartAction: (PantallaDeError) -> Unit,
    canNotify: Boolean,
    onNotify: (Triple<PantallaDeError, ErrorReason?, String>) -> Unit,
    installStage: InstallStage,
    canInstall: Boolean,
    installErrorState: State<ErrorReason?>,
    statusState: MutableState<UpdatePhase>,
    downloadState: State<DownloadState?>,
    busyState: MutableState<Boolean>,
    sizeState: State<Long?>,
) {
    // Children are drawn in order, so the backdrop sits beneath the column, and the version footer
    // and the exit dialog are composed last, above the rest; focusGroup makes the Box one focus
    // group for its buttons.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeColors.background)
            .focusGroup(),
    ) {
        UpdateBackground()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Medidas.margenHorizontal)
                .padding(top = 100.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title depends only on isTestVersion, not on the phase, so it is the same in both
            // layouts.
            ScreenTitle(if (isTestVersion) "PROGRAMA DE PRUEBAS" else "ACTUALIZACIÓN NECESARIA")
            Spacer(modifier = Modifier.height(7.dp))

            // Only FALLO selects the error layout; any other phase falls to the else branch and
            // shows the install layout.
            when (statusState.value) {
                UpdatePhase.FALLO -> {
                    // Read once so every later cast and lookup uses the same value; when it is not
                    // DownloadState.Error (null, for example), the message falls back to
                    // ErrorReason.NETWORK with no faltanMb.
                    val errorState = downloadState.value
                    val reason = (errorState as? DownloadState.Error)?.reason ?: ErrorReason.NETWORK
                    val msg = UpdateErrorMessages.error(reason, (errorState as? DownloadState.Error)?.faltanMb)
                    Text(
                        text = msg.titulo,
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(7.dp))
                    // Los motivos del conjunto ya explican por sí solos el mensaje
                    val errorReason = (errorState as? DownloadState.Error)?.reason
                    // Example: in FALLO with downloadState null, errorReason is null, so the
                    // sentence saying the app cannot be used is appended to the NETWORK message.
                    Text(
                        text = if (errorReason != null && errorReason in ACTION_IS_MANDATORY) msg.texto
                               else msg.texto + " Sin esta versión, la app no se puede usar.",
                        color = ColorPalette.BodyText,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                        modifier = Modifier.width(490.dp),
                    )
                    Spacer(modifier = Modifier.height(25.dp))

                    val errCode = (errorState as? DownloadState.Error)?.codigo

                    // INSUFFICIENT_STORAGE maps to ACTUALIZACION_SIN_ESPACIO; every other reason,
                    // and a state that is not an Error, maps to ACTUALIZACION_DESCARGA, which both
                    // restart and notify then pass on.
                    val errorEnum = if (errorState is DownloadState.Error && errorState.reason == ErrorReason.INSUFFICIENT_STORAGE) {
                        PantallaDeError.ACTUALIZACION_SIN_ESPACIO
                    } else {
                        PantallaDeError.ACTUALIZACION_DESCARGA
                    }
                    // While busyState is true the exit dialog is showing, so no buttons are
                    // composed behind it.
                    if (!busyState.value) {
                    val retryButton = ActionLine(
                        text = "Reintentar",
                        style = ButtonStyle.PRINCIPAL,
                        onClick = { viewModel.reintentar() },
                    )
                    val restartButton = ActionLine(
                        text = "Reiniciar la app",
                        style = ButtonStyle.CRISTAL,
                        onClick = { restartAction(errorEnum) },
                    )
                    // Without canNotify this is null and listOfNotNull drops it, leaving two
                    // buttons. The report carries the raw Error reason, so a state that is not an
                    // Error sends null rather than the NETWORK fallback used for the message.
                    val notifyButton = if (canNotify) ActionLine(
                        text = "Notificar incidencia",
                        style = ButtonStyle.CRISTAL,
                        onClick = { onNotify(Triple(errorEnum, (errorState as? DownloadState.Error)?.reason, newVersion)) },
                    ) else null
                    val buttons = listOfNotNull(retryButton, restartButton, notifyButton)
                    optionList(
                        items = buttons,
                        selected = "obligatoria-fallo",
                    )
                    }

                    // A null size hides both the spacer and the line; a non-null value is passed
                    // unchanged to RetryGuard.formatRetryTime for its text.
                    val sizeMb = sizeState.value
                    if (sizeMb != null) {
                        Spacer(modifier = Modifier.height(14.dp))
                        Text(
                            text = RetryGuard.formatRetryTime(sizeMb),
                            color = ColorPalette.MutedText,
                            fontSize = 10.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                else -> {
                    // The heading uses ColorUtils.currentThemeName() at composition time rather
                    // than a fixed name.
                    Text(
                        text = "Actualizando ${ColorUtils.currentThemeName()}",
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(7.dp))
                    Text(
                        text = if (isTestVersion) "Versión del programa de pruebas." else "Esta versión es necesaria para seguir usando el servicio.",
                        color = ColorPalette.BodyText,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                        modifier = Modifier.width(490.dp),
                    )
                    Spacer(modifier = Modifier.height(25.dp))

                    // The first two lines are fixed and the third depends on installStage. Because
                    // this when is an expression, it must cover every InstallStage, so adding a
                    // stage needs a new branch here and in sub below.
                    val lineas = buildList {
                        add("Descarga completada")
                        add("Instalando la versión $newVersion")
                        add(when (installStage) {
                            InstallStage.PULSANDO_ABRIR -> "Al terminar, pulsa «Abrir»"
                            InstallStage.ABRIENDOLA -> "Al terminar, vuelve a abrir Vistaplus"
                            InstallStage.SOLA -> "La app se volverá a abrir sola"
                        })
                    }
                    ProgressSteps(lineas)
                    Spacer(modifier = Modifier.height(25.dp))

                    // Acciones de instalación
                    if (canInstall && !busyState.value) {
                        // Install-phase restart and notify always report ACTUALIZACION_INSTALAR.
                        // The notify lambda reads installErrorState.value only when clicked, so it
                        // sends the latest install error, or null if there is none.
                        val installErrorEnum = PantallaDeError.ACTUALIZACION_INSTALAR
                    val restartButton = ActionLine(
                        text = "Reiniciar la app",
                        style = ButtonStyle.CRISTAL,
                        onClick = { restartAction(installErrorEnum) },
                    )
                        // Install is listed first, ahead of restart and the optional notify
                        // button, which is the reverse of the failure layout's restart-after-retry
                        // order only in name, not in position.
                        val installButton = ActionLine(
                            text = "Instalar",
                            style = ButtonStyle.PRINCIPAL,
                            onClick = { viewModel.install() },
                        )
                    val notifyButton = if (canNotify) ActionLine(
                        text = "Notificar incidencia",
                        style = ButtonStyle.CRISTAL,
                        onClick = { onNotify(Triple(installErrorEnum, installErrorState.value, newVersion)) },
                    ) else null
                    optionList(
                            items = listOfNotNull(installButton, restartButton, notifyButton),
                            selected = "obligatoria-instalar",
                    )
                        // This spacer is composed only with the buttons, so without them the
                        // install note sits directly under the progress lines' 25 dp spacer.
                        Spacer(modifier = Modifier.height(18.dp))
                    }

                    // Aviso según la fase de la instalación
                    val sub = when (installStage) {
                        // Only SOLA shows a note. The other stages give null, so no
                        // InstallNote is composed.
                        InstallStage.PULSANDO_ABRIR -> null
                        InstallStage.ABRIENDOLA -> null
                        InstallStage.SOLA -> "La app se cerrará un momento para instalarse."
                    }
                    if (sub != null) {
                        InstallNote(text = sub)
                    }
                }
            }
        }

        // Aligned on the Box rather than placed in the column, so it stays at the bottom edge
        // whichever layout is shown, lifted by DimensionConstants.iconSize in dp.
        Text(
            text = run {
                // A null or blank current version shows only the new one. Example: null and 2.0
                // give «Versión nueva 2.0», while 1.4 and 2.0 give «Versión instalada 1.4 · Nueva
                // 2.0».
                val current = currentVersion
                if (current.isNullOrBlank()) "Versión nueva $newVersion"
                else "Versión instalada $current · Nueva $newVersion"
            },
            color = ColorPalette.MutedText,
            fontSize = 9.sp,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = DimensionConstants.iconSize.dp),
        )

        // Confirmación para salir de la app
        ExitDialog(
            visible = busyState.value,
            titulo = "¿Salir de ${ColorUtils.currentThemeName()}?",
            onDismiss = { busyState.value = false },
            onConfirm = { (context as? Activity)?.finishAffinity() },
        )
    }
}
