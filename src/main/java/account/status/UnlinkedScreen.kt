/*
 * Defines the broken-link vector icon and the screen entry that wires state into UnlinkedContent.
 * Pressing back sets the remembered `confirmExit` flag, which the content reads to show its exit
 * dialog and hide the actions. Status and retry come from `rememberUpdateStatus` for the
 * DESVINCULADO check. Reporting is offered only when `puedeEnviarAhora` allows it.
 */
package account.status

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.activity.compose.BackHandler as HandleBack
import app.ui4.puedeEnviarAhora
import app.ui4.defaultTextStyle as wrapInSurface
import ui.rememberEnviarIncidencia
import com.dorvivik.core.network.panel.avisos.TipoDeAviso

/** Icono de enlace roto (dos eslabones partidos + barra diagonal), plano y monocromo. */
val brokenLinkIcon: ImageVector =
    ImageVector.Builder(
        name = "enlace-roto",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // All three paths share one white stroke brush, and the tint applied by the Icon that
        // draws it recolors them.
        val eslabon = SolidColor(Color.White)
        // Each path is stroked with no fill, 1.8 units wide with round caps, in a 24×24 viewport.
        // The last path is a straight diagonal from (4,4) to (20,20).
        listOf(
            "M8.5 11.5L6.8 13.2A3.2 3.2 0 0 0 11.3 17.7L13 16",
            "M15.5 12.5L17.2 10.8A3.2 3.2 0 0 0 12.7 6.3L11 8",
            // Barra diagonal de «cortado».
            "M4 4L20 20",
        ).forEach { data ->
            addPath(
                pathData = addPathNodes(data),
                fill = null,
                stroke = eslabon,
                strokeLineWidth = 1.8f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
    }.build()

@Composable
fun UnlinkedScreen(onActivarDeNuevo: () -> Unit) {
    val context = LocalContext.current
    // Back opens the exit dialog.
    val confirmExit = remember { mutableStateOf(false) }
    // Back is intercepted only while the dialog is closed. Once it is open, this handler no longer
    // consumes the back press.
    HandleBack(!confirmExit.value) { confirmExit.value = true }
    // Destructures the result into the current check state and the retry action passed to the
    // content.
    val (estado, onRetry) = rememberUpdateStatus(CheckKind.DESVINCULADO)
    // Whether an incident report can be sent now.
    val showReport = puedeEnviarAhora(TipoDeAviso.CONEXION)
    val enviar = rememberEnviarIncidencia()
    // Each report creates a RevokedLambda from the sender, the DESVINCULADO screen name, the given
    // state and 2, and invokes it immediately.
    val onReport: (EstadoDeLaComprobacion) -> Unit = { e -> RevokedLambda(enviar, CheckKind.DESVINCULADO.pantalla, e, 2)() }
    wrapInSurface {
        UnlinkedContent(
            context, estado, onRetry, onActivarDeNuevo, showReport, onReport, confirmExit,
        )
    }
}
