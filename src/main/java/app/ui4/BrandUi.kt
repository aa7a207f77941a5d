/*
 * Draws a poster tile that shows its image or, failing that, its name as text, then layers status
 * marks over it. MarkedPoster chooses between image and text and hands a Marcas value to
 * MarksOverlay. When no marcas argument is passed, it computes one from the MarcasConfig provided
 * through LocalMarcasConfig together with tipo and numero, and the !! there throws if nothing
 * provides that local. MarksOverlay reads the heart state, the new and watched flags and the
 * progress fraction, and places each mark with alignmentFor, which turns a position value into a
 * Box alignment.
 */
@file:JvmName("BrandUi")

package app.ui4

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.classification.Placement as MarcaPosicion
import app.classification.CoverMarks as Marcas
import app.classification.MarksState as MarcasConfig
import app.classification.MarkUtils.topLeft as PosicionEsquina
import app.classification.MarkUtils.topRight as PosicionInsignia
import app.classification.MarkUtils.bottom as PosicionProgreso
import app.classification.MarkUtils.aboveBar as PosicionVisto
import app.classification.MarkUtils.statusOf as marcasPara
import app.ui4.ActionButton as PosterImage

/** Configuración con la que se calculan las marcas por defecto de cada póster. */
val LocalMarcasConfig = staticCompositionLocalOf<MarcasConfig?> { null }

/**
 * Fill color of the progress bar that MarksOverlay draws over a dimmed black track.
 */
val ProgressColor = Color(0xFF64B5F6)

/**
 * Color of the poster name shown when no image is drawn.
 */
val PosterTitleColor = Color(0xFFE6ECE8)

/** Pequeño triángulo de color en una esquina del póster. */
@Composable
fun CornerMark(color: Color, modifier: Modifier) {
    // The caller's modifier comes first, so its alignment places the mark, and the 5 dp padding
    // then insets a 10 by 9 dp drawing area from that edge of the poster.
    Canvas(modifier.padding(5.dp).size(10.dp, 9.dp)) {
        // Closed path through the canvas's top-left, top-right and bottom-left corners, so the
        // triangle fills the top-left half and its slanted side runs from top-right to
        // bottom-left.
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, 0f)
            lineTo(0f, size.height)
            close()
        }
        drawPath(path, color)
    }
}

/** Póster con su imagen (o el nombre si no hay imagen o no carga) y las marcas encima. */
@Composable
fun MarkedPoster(
    imagen: String?,
    nombre: String,
    tipo: String,
    numero: Int,
    modifier: Modifier,
    marcas: Marcas = marcasPara(LocalMarcasConfig.current!!, tipo, numero)
) {
    // Keyed on imagen, so the failure flag resets to false whenever a different image is passed,
    // and the new one gets its own chance to load.
    var imagenFallida by remember(imagen) { mutableStateOf(false) }
    Box(modifier, contentAlignment = Alignment.Center) {
        // A null, empty or whitespace-only imagen, or one whose load has failed, shows the name
        // instead.
        if (imagen != null && !imagen.isBlank() && !imagenFallida) {
            // The last argument is the failure callback; setting the flag recomposes this Box into
            // the text branch.
            PosterImage(imagen, nombre, Modifier.fillMaxSize(), { imagenFallida = true })
        } else {
            // The name wraps to at most five lines and is cut with an ellipsis beyond that.
            Text(
                nombre,
                Modifier.padding(7.dp),
                color = PosterTitleColor,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 11.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 5
            )
        }
        // Placed after the image or text, so as the last child of the Box the marks draw on top of
        // them.
        MarksOverlay(marcas)
    }
}

/** Dibuja la marca de esquina, la insignia o "VISTO" y la barra de progreso. */
@Composable
fun BoxScope.MarksOverlay(marcas: Marcas) {
    val progreso = marcas.progress
    // Ordinal 0 draws no corner mark, 1 draws an accent-colored one and 2 a white one; any other
    // ordinal throws.
    when (marcas.heart.ordinal) {
        0 -> Unit
        1 -> CornerMark(ColorUtils.accent(), Modifier.align(alignmentFor(PosicionEsquina)))
        2 -> CornerMark(Color.White, Modifier.align(alignmentFor(PosicionEsquina)))
        else -> throw NoWhenBranchMatchedException()
    }
    // The new-chapters banner takes precedence over the watched label, so a value with both flags
    // set shows only the banner.
    if (marcas.isNew) {
        NewChaptersBanner(Modifier.align(alignmentFor(PosicionInsignia)))
    } else if (marcas.isWatched) {
        Text(
            "VISTO",
            Modifier
                .align(alignmentFor(PosicionVisto))
                .padding(4.dp)
                .background(ColorUtils.accent(), RoundedCornerShape(3.dp))
                .padding(horizontal = 3.dp, vertical = 1.dp),
            color = Color(0xFF07120C),
            fontSize = 7.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
    // A progress of 0 or less draws neither the track nor the fill.
    if (progreso > 0f) {
        Box(
            Modifier
                .align(alignmentFor(PosicionProgreso))
                .fillMaxWidth()
                .height(3.dp)
                .background(Color.Black.copy(alpha = 0.6f), RectangleShape)
        ) {
            // The fill width is clamped to 6% to 100% of the track, so 0.02 still shows a 6%
            // sliver and 1.4 fills the whole track.
            Box(
                Modifier
                    .fillMaxWidth(progreso.coerceIn(0.06f, 1f))
                    .fillMaxHeight()
                    .background(ProgressColor, RectangleShape)
            )
        }
    }
}

/**
 * Chooses by ordinal, so the result follows the declaration order of the position values: ordinals
 * 0 to 3 map to top-start, top-end, bottom-center and bottom-start, and any other ordinal throws.
 */
fun alignmentFor(posicion: MarcaPosicion): Alignment = when (posicion.ordinal) {
    0 -> Alignment.TopStart
    1 -> Alignment.TopEnd
    2 -> Alignment.BottomCenter
    3 -> Alignment.BottomStart
    else -> throw NoWhenBranchMatchedException()
}
