/*
 * Draws the unlinked-device screen over a full-size background: a centered column with the icon,
 * title and description, then an optional last-check line, the action buttons and a retry
 * countdown. A confirm dialog is layered on top of the column. The caller's `checking` state
 * drives both layers: while it is true the actions are hidden and the dialog is shown. Dismissing
 * the dialog sets `checking` back to false, and confirming it finishes the Activity if the context
 * is one. Retry, reactivation and report are only forwarded to the caller, and report receives the
 * current `estado`.
 */
package account.status

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.Color
import app.retry.RetryGuard
import app.ui4.optionList as ActionButtons
import app.ui4.ActionLine
import app.ui4.ButtonStyle
import app.ui4.ConfirmDialog as ExitAppDialog
import androidx.compose.material3.Icon
import app.ui4.Text
import app.ui4.MarcaActual
import app.ui4.ColorUtils.accent as brandColor
import app.ui4.ThemeColors
import app.ui4.Colores
import app.ui4.Medidas
import app.ui4.ColorUtils

/** Contenido de la pantalla de desvinculación.
 *  `estado`, `onRetry` y la lógica de reporte ya vienen listos del llamador. */
@Composable
internal fun UnlinkedContent(
    context: Context,
    estado: EstadoDeLaComprobacion,
    onRetry: () -> Unit,
    onActivarDeNuevo: () -> Unit,
    showReport: Boolean,
    onReport: (EstadoDeLaComprobacion) -> Unit,
    checking: MutableState<Boolean>,
) {
    // Centered icon → title → description → actions.
    Box(
        modifier = Modifier.fillMaxSize().background(ThemeColors.background),
    ) {
        // Box stacks its children in the order they are declared, so this is drawn first and the
        // column and dialog paint over it.
        ScreenBackground()
        // The 95dp top padding places the content block from the top rather than centering it
        // vertically. Each child is centered horizontally.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Medidas.margenHorizontal).padding(top = 95.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Broken-link icon inside a tinted circle.
            Box(
                modifier = Modifier.size(60.dp)
                    .clip(CircleShape)
                    .background(brandColor().copy(alpha = 0.08f))
                    .border(0.75.dp, brandColor().copy(alpha = 0.35f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // A 28dp icon inside the 60dp circle leaves 16dp on each side. A null content
                // description means accessibility services do not announce the icon.
                Icon(
                    imageVector = brokenLinkIcon, contentDescription = null,
                    modifier = Modifier.size(28.dp), tint = brandColor(),
                )
            }
            Spacer(Modifier.height(16.dp))
            // Title.
            Text(
                text = "Este dispositivo ha sido desvinculado",
                color = Color.White,
                fontSize = 23.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(7.dp))
            // Description.
            Text(
                text = "Ya no está vinculado a tu cuenta. Para volver a usarlo, actívalo con un código.",
                modifier = Modifier.width(500.dp),
                color = Colores.leyenda,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )

            // Result of the last check, if there is one.
            statusText(estado)?.let { line ->
                Spacer(Modifier.height(6.dp))
                // Both the 6dp spacer and this line are emitted only when `statusText` returns
                // non-null, so the gap disappears together with the line.
                Text(
                    text = line, color = Colores.leyenda,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                )
            }

            // This 20dp gap stays even while the actions are hidden, so the countdown then sits
            // 30dp below the description block.
            Spacer(Modifier.height(20.dp))
            // Actions are hidden while the exit dialog is open.
            if (!checking.value) {
                // List order sets button order: Reintentar as the primary style, then Activar de
                // nuevo, then the report action only when `showReport` is true. That gives two or
                // three buttons. The report action passes the `estado` from this composition.
                val actions = buildList {
                    add(ActionLine("Reintentar", ButtonStyle.PRINCIPAL, onRetry))
                    add(ActionLine("Activar de nuevo", ButtonStyle.CRISTAL, onActivarDeNuevo))
                    // Report an incident, only when the caller allows it.
                    if (showReport) add(ActionLine("Notificar incidencia", ButtonStyle.CRISTAL) { onReport(estado) })
                }
                ActionButtons(actions, "desvinculado")
            }
            // Retry countdown (proximaMs).
            if (estado.proximaMs != null) {
                // The countdown ignores `checking`, so it stays visible while the exit dialog is
                // open.
                Spacer(Modifier.height(10.dp))
                // `proximaMs` smart-casts to a non-null Long here. This works because it is a
                // stable `val` of a class in the same module and `estado` is a parameter.
                Text(
                    text = RetryGuard.formatRetryTime(estado.proximaMs),
                    color = Colores.leyenda,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // "Quit the app?" dialog, opened by the back key.
        ExitAppDialog(
            visible = checking.value,
            titulo = "¿Salir de ${ColorUtils.currentThemeName()}?",
            onDismiss = { checking.value = false },
            onConfirm = { (context as? Activity)?.finish() },
        )
    }
}
