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
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.StatusIconPainter
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.flow.MutableStateFlow

/** Peticiones de devolver el foco a la opción inicial de los diálogos; cada una sube la cuenta. */
object FocusEvents {
    val requests = MutableStateFlow(0)
}

/** Dibuja el icono [type] de un diálogo de mensaje. */
fun DrawScope.drawStatusIcon(type: ChipModel, color: Color) {
    StatusIconPainter(type, color, 5).invoke(this)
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
    Box(Modifier.fillMaxSize().background(ThemeColors.background)) {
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
