package app.ui4

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.flow.MutableStateFlow

/** Peticiones de devolver el foco a la opción inicial de los diálogos; cada una sube la cuenta. */
object FocusEvents {
    val requests = MutableStateFlow(0)
}

/** Dibuja el icono [type] de un diálogo de mensaje (StatusIconPainter lo usa para sus iconos de tipo ChipModel). */
fun DrawScope.drawStatusIcon(type: ChipModel, color: Color) {
    val w = size.width
    val h = size.height
    val sw = 1.6f.dp.toPx()
    val st = Stroke(width = sw, cap = StrokeCap.Round)
    // Dispatch is by `ChipModel` ordinal. Ordinals 0 and 6 share the shield, and
    // anything above 6 throws.
    when (type.ordinal) {
        // Escudo con exclamación.
        0, 6 -> {
            val cx = w * 0.5f
            val right = w * 0.83f
            val shoulder = h * 0.25f
            val middle = h * 0.5f
            val lower = h * 0.69f
            val bottom = h * 0.82f
            val left = w * 0.17f
            val path = Path().apply {
                // The shield is symmetric around `cx`, with 0.83/0.17 and
                // 0.69/0.31 as mirror pairs. The straight sides run from 0.25 h to
                // 0.5 h, and the two cubics meet at the point at 0.88 h.
                moveTo(cx, h * 0.12f)
                lineTo(right, shoulder)
                lineTo(right, middle)
                cubicTo(right, lower, w * 0.69f, bottom, cx, h * 0.88f)
                cubicTo(w * 0.31f, bottom, left, lower, left, middle)
                lineTo(left, shoulder)
                close()
            }
            drawPath(path, color, style = st)
            drawRoundedBorder(color, w, h, sw, 0.5f, 0.36f, 0.5f, 0.54f)
            // The dot radius is 0.8 × `sw`, so it tracks stroke width rather than
            // icon size.
            drawCircle(color, sw * 0.8f, Offset(cx, h * 0.67f))
        }
        // Señal tachada.
        1 -> {
            // The 200°–340° and 210°–330° sweeps keep only the upper part of each
            // ellipse, where 270° is straight up.
            val arcHeight = h * 0.76f
            drawArc(
                color,
                200.0f,
                140.0f,
                useCenter = false,
                topLeft = Offset(w * 0.12f, h * 0.22f),
                size = Size(w * 0.76f, arcHeight),
                style = st,
            )
            drawArc(
                color,
                210.0f,
                120.0f,
                useCenter = false,
                topLeft = Offset(w * 0.27f, h * 0.4f),
                size = Size(w * 0.46f, h * 0.46f),
                style = st,
            )
            // `arcHeight` (0.76 h) is reused here as the dot's y coordinate. The
            // dot's radius equals the stroke width.
            drawCircle(color, sw, Offset(w * 0.5f, arcHeight))
            drawRoundedBorder(color, w, h, sw, 0.18f, 0.15f, 0.82f, 0.85f)
        }
        // Calendario con aspa.
        2 -> {
            drawRoundRect(
                color,
                topLeft = Offset(w * 0.15f, h * 0.21f),
                size = Size(w * 0.7f, h * 0.62f),
                cornerRadius = CornerRadius(w * 0.1f),
                style = st,
            )
            drawRoundedBorder(color, w, h, sw, 0.15f, 0.4f, 0.85f, 0.4f)
            drawRoundedBorder(color, w, h, sw, 0.33f, 0.12f, 0.33f, 0.29f)
            drawRoundedBorder(color, w, h, sw, 0.67f, 0.12f, 0.67f, 0.29f)
            drawRoundedBorder(color, w, h, sw, 0.4f, 0.54f, 0.6f, 0.73f)
            drawRoundedBorder(color, w, h, sw, 0.6f, 0.54f, 0.4f, 0.73f)
        }
        // Descarga.
        3 -> {
            drawRoundedBorder(color, w, h, sw, 0.5f, 0.17f, 0.5f, 0.62f)
            drawRoundedBorder(color, w, h, sw, 0.31f, 0.44f, 0.5f, 0.62f)
            drawRoundedBorder(color, w, h, sw, 0.69f, 0.44f, 0.5f, 0.62f)
            drawRoundedBorder(color, w, h, sw, 0.21f, 0.79f, 0.79f, 0.79f)
        }
        // Candado.
        4 -> {
            drawRoundRect(
                color,
                topLeft = Offset(w * 0.25f, h * 0.45f),
                size = Size(w * 0.5f, h * 0.4f),
                cornerRadius = CornerRadius(w * 0.06f),
                style = st,
            )
            // The shackle's ellipse is centred at y = 0.2 h + 0.5 h / 2 = 0.45 h.
            // That is the body's top edge, so the half-arc from 180° to 360° ends
            // exactly on the body.
            drawArc(
                color,
                180.0f,
                180.0f,
                useCenter = false,
                topLeft = Offset(w * 0.33f, h * 0.2f),
                size = Size(w * 0.34f, h * 0.5f),
                style = st,
            )
        }
        5 -> {
            drawRoundRect(
                color,
                topLeft = Offset(w * 0.16f, h * 0.3f),
                size = Size(w * 0.68f, h * 0.52f),
                cornerRadius = CornerRadius(w * 0.06f),
                style = st,
            )
            drawRoundedBorder(color, w, h, sw, 0.16f, 0.3f, 0.3f, 0.16f)
            drawRoundedBorder(color, w, h, sw, 0.84f, 0.3f, 0.7f, 0.16f)
            drawRoundedBorder(color, w, h, sw, 0.3f, 0.16f, 0.7f, 0.16f)
            drawRoundedBorder(color, w, h, sw, 0.4f, 0.5f, 0.6f, 0.5f)
        }
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * Cuerpo de MessageDialog a pantalla completa: cabecera, icono, título, mensaje, detalle, la fila
 * de opciones y la nota. Mientras se muestra, [observer] sigue el ciclo de vida de la pantalla.
 */
@Composable
fun MessageDialogContent(
    compact: Boolean,
    detail: String?,
    observer: LifecycleEventObserver?,
    centered: Boolean,
    type: ChipModel,
    titulo: String,
    mensaje: String,
    showIcon: Boolean,
    principal: String?,
    onPrincipal: () -> Unit,
    secundario: String?,
    onSecundario: () -> Unit,
    salida: String,
    onSalida: () -> Unit,
    extra: String?,
    onExtra: () -> Unit,
    note: String?,
    modifier: Modifier = Modifier,
) {
    if (observer != null) {
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        DisposableEffect(lifecycle, observer) {
            lifecycle.addObserver(observer)
            onDispose { lifecycle.removeObserver(observer) }
        }
    }
    val alineacion = if (centered) Alignment.CenterHorizontally else Alignment.Start
    val textAlign = if (centered) TextAlign.Center else TextAlign.Start
    Box(modifier.fillMaxSize().background(ThemeColors.background)) {
        lineHeader(null)
        Column(
            modifier = Modifier
                .align(if (centered) Alignment.Center else Alignment.CenterStart)
                .padding(horizontal = Medidas.margenHorizontal)
                .widthIn(max = if (compact) 460.dp else 620.dp),
            horizontalAlignment = alineacion,
            verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp),
        ) {
            if (showIcon) StatusBadge(type, ColorUtils.accent(), 40.dp)
            Text(titulo, color = Color.White, fontSize = if (compact) 18.sp else 23.sp, fontWeight = FontWeight.Bold, textAlign = textAlign)
            Text(mensaje, color = Color(0xFFC9D2CD), fontSize = 12.sp, lineHeight = 17.sp, textAlign = textAlign)
            if (detail != null) Text(detail, color = Color(0xFF9FB0A7), fontSize = 11.sp, textAlign = textAlign)
            MainDialog(
                principal,
                onPrincipal,
                salida,
                onSalida,
                subtitle = secundario,
                onSubtitle = onSecundario,
                footer = extra,
                onFooter = onExtra,
            )
            if (note != null) Text(note, color = Color(0xFF7E8D85), fontSize = 10.sp, textAlign = textAlign)
        }
    }
}

/**
 * Fila de dos opciones de la carga inicial (reintentar y reiniciar la app). En la tele, [focoTV]
 * se llama al mostrarse la fila.
 */
@Composable
fun RestartButtonPair(
    primero: String,
    onPrimero: () -> Unit,
    segundo: String,
    onSegundo: () -> Unit,
    focoTV: () -> Unit,
    esTV: Boolean,
) {
    LaunchedEffect(esTV) {
        if (esTV) focoTV()
    }
    MainDialog(primero, onPrimero, segundo, onSegundo)
}

/** Las dos opciones de una pregunta: Aceptar ([onFirst], con el foco) y Cancelar ([onSecond]). */
@Composable
fun twoButtonDialog(onFirst: () -> Unit, onSecond: () -> Unit) = MainDialog("Aceptar", onFirst, "Cancelar", onSecond)
