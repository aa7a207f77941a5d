/*
 * Draws the parts of a search result panel: a section header with an optional report button, an
 * info card for one result, small bordered badges, and a background of crossfading artwork under
 * gradient layers. ResultInfo reads the loosely formatted text fields of a DetalleDeBusqueda
 * (rating, date, genres, duration, plot), turns them into badge labels and a synopsis, and shows
 * the logo through PosterImage. PosterImage falls back to the title text when the logo URL is
 * missing or fails to load. SearchBackground is a BoxScope extension, so it must be called inside
 * a Box, and its layers are pinned to the top end of that Box.
 */
package app.search

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ButtonStyle
import app.ui4.PendingResultGate
import app.ui4.Text
import app.ui4.ThemeColors
import app.ui4.ColorUtils.accent as contentColor
import app.ui4.optionButton
import coil.compose.AsyncImage
import com.dorvivik.core.network.cache.DetalleDeBusqueda
import com.dorvivik.core.network.cache.ResultadoBusqueda
import java.util.Locale

internal val NONE: Int = 0
/**
 * Fixed colors used for the title, the synopsis and the action hint, independent of ThemeColors.
 */
private val titleColor = Color(0xFFF2F5F3)
private val plotColor = Color(0xFFD6DED9)
private val buttonColor = Color(0xFF7E8D85)

/**
 * Shows the title, then the subtitle and the report button only when each is non-null; without
 * onReportar there is no button and onSeleccionar is never called.
 */
@Composable
internal fun ReportableSection(
    titulo: String,
    subtitulo: String? = null,
    onReportar: (() -> Unit)? = null,
    estado: PendingResultGate? = null,
    onSeleccionar: () -> Unit = {},
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = titulo,
            fontSize = 15.sp,
            fontWeight = FontWeight.ExtraBold,
            color = titleColor,
        )
        subtitulo?.let {
            Spacer(Modifier.height(6.dp))
            Text(
                text = it,
                fontSize = 11.sp,
                color = Color(0xFFAEB8B2),
            )
        }
        onReportar?.let { accion ->
            Spacer(Modifier.height(14.dp))
            // The button takes its focus requester from estado?.sharedState, so it has none when
            // estado is null.
            optionButton(
                texto = "Notificar incidencia",
                estilo = ButtonStyle.CRISTAL,
                onClick = accion,
                modifier = Modifier.onPreviewKeyEvent { evento ->
                    if (evento.type == KeyEventType.KeyDown) onSeleccionar()
                    // onSeleccionar runs on every key-down that reaches the button, and returning
                    // false leaves the event unconsumed so the button still handles it.
                    false
                },
                focusRequester = estado?.sharedState,
            )
        }
    }
}

@Composable
internal fun ResultInfo(
    fila: String,
    resultado: ResultadoBusqueda,
    detalle: String?,
    busqueda: DetalleDeBusqueda?,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.width(350.dp)) {
        // Any fila other than "series" or "live" is labelled as a film.
        val tipo = when (fila) {
            "series" -> "SERIE"
            "live" -> "CANAL"
            else -> "PELÍCULA"
        }
        // For example, fila "series" with detalle "2021" gives "SERIE · 2021", and a null detalle
        // gives just "SERIE".
        val subtitulo = detalle?.let { "$tipo · $it" } ?: tipo
        Text(
            subtitulo,
            fontSize = 8.5.sp,
            color = contentColor(),
            fontFamily = FontFamily.Serif,
            letterSpacing = 2.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(6.dp))
        PosterImage(titulo = resultado.name, url = busqueda?.tmdbLogoUrl)
        val rating = busqueda?.rating
        val etiquetas = ArrayList<String>()
        // A comma is accepted as the decimal mark. Locale.US forces a dot so the replace always
        // finds it: "6.8" becomes "★ 6,8". Zero, negative or unparsable ratings give no badge.
        val valoracion = rating?.let {
            val numero = it.replace(',', '.').trim().toDoubleOrNull()
            when {
                numero == null || numero <= 0 -> null
                else -> "★ " + String.format(Locale.US, "%.1f", numero).replace('.', ',')
            }
        }
        // Keeps the year only if the first four characters are digits: "2019-05-02" gives "2019",
        // while "05/2019" gives "05/2" and is dropped.
        val fecha = busqueda?.releaseDate
            ?.trim()
            ?.take(4)
            ?.takeIf { it.length == 4 && it.all(Char::isDigit) }
        fecha?.let(etiquetas::add)
        val genero = busqueda?.genre.orEmpty()
        // At most two genres are kept, split on comma, slash or pipe: "Drama / Crime|Thriller"
        // gives Drama and Crime.
        genero.split(',', '/', '|')
            .map(String::trim)
            .filter(String::isNotEmpty)
            .take(2)
            .forEach(etiquetas::add)
        val duracion = busqueda?.duration.orEmpty().trim()
        val segundos = busqueda?.durationSecs
        // Matches the whole string, ignoring case, such as "2h", "1h30m" or "1 h 30 min".
        val horasMinutos = Regex("^(\\d+)\\s*h(?:\\s*(\\d+)\\s*m(?:in)?)?$", RegexOption.IGNORE_CASE).find(duracion)
        // Minutes from durationSecs, or from texts like "1:30", "1 h 30 min" or "90 min"
        val minutos = when {
            // A positive durationSecs takes precedence over the text, and integer division drops
            // leftover seconds: 5430 gives 90.
            segundos != null && segundos > 0 -> segundos / 60
            // The first part is read as hours and any third part is ignored: "1:30:15" gives 90.
            Regex("^\\d{1,2}:\\d{2}(:\\d{2})?$").matches(duracion) -> {
                val partes = duracion.split(":")
                partes[0].toInt() * 60 + partes[1].toInt()
            }
            horasMinutos != null ->
                horasMinutos.groupValues[1].toInt() * 60 + (horasMinutos.groupValues[2].toIntOrNull() ?: 0)
            // Only a number at the start followed by "min" counts, so "90 min" gives 90.
            Regex("^\\d+\\s*min", RegexOption.IGNORE_CASE).containsMatchIn(duracion) ->
                Regex("^\\d+").find(duracion)?.value?.toInt()
            else -> null
        }
        // Zero minutes give no badge. For example, 90 becomes "1 h 30 min", 45 becomes "45 min",
        // and 120 becomes "2 h".
        minutos
            ?.takeIf { it > 0 }
            ?.let { total ->
                val h = total / 60
                val m = total % 60
                val texto = when {
                    h == 0 -> "$m min"
                    m == 0 -> "$h h"
                    else -> "$h h $m min"
                }
                etiquetas.add(texto)
            }
        // The badge row, with its spacer, appears only when there is at least one label. The
        // rating badge comes first in the accent color, and the other labels follow in a muted
        // style.
        if (valoracion != null || etiquetas.isNotEmpty()) {
            Spacer(modifier = Modifier.height(9.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                valoracion?.let {
                    val acento = contentColor()
                    Badge(it, acento, acento.copy(alpha = 0.12f), acento.copy(alpha = 0.35f))
                }
                etiquetas.forEach {
                    Badge(
                        it,
                        ThemeColors.muted,
                        contentColor().copy(alpha = 0.07f),
                        contentColor().copy(alpha = 0.22f),
                    )
                }
            }
        }
        // A blank plot adds nothing, and a long one is cut to two lines with an ellipsis.
        val sinopsis = busqueda?.plot.orEmpty().trim()
        if (sinopsis.isNotEmpty()) {
            Spacer(modifier = Modifier.height(9.dp))
            Text(
                text = sinopsis,
                fontSize = 11.5.sp,
                color = plotColor,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        Spacer(modifier = Modifier.height(7.dp))
        val textoBoton = if (fila == "live") "OK VER EN DIRECTO" else "OK ABRIR FICHA"
        Text(
            text = textoBoton,
            fontSize = 7.5.sp,
            color = buttonColor,
            fontFamily = FontFamily.Serif,
            letterSpacing = 1.sp,
        )
    }
}

/**
 * The padding comes after the background and the border, so it sits inside both and they share the
 * same rounded shape.
 */
@Composable
internal fun Badge(
    texto: String,
    colorTexto: Color,
    fondo: Color,
    borde: Color,
) {
    val forma = RoundedCornerShape(4.dp)
    Text(
        text = texto,
        modifier = Modifier
            .background(fondo, forma)
            .border(0.5.dp, borde, forma)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif,
        color = colorTexto,
    )
}

@Composable
internal fun BoxScope.SearchBackground(urlFondo: String) {
    // The artwork covers a 430 by 280 dp area in the top-right corner.
    Box(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .width(430.dp)
            .height(280.dp),
    ) {
        // When urlFondo changes, the old image fades into the new one over 350 ms instead of being
        // replaced at once.
        Crossfade(targetState = urlFondo, animationSpec = tween(350), label = "fondoBuscador") { imagen ->
            AsyncImage(
                model = imagen,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
    val fondo = ThemeColors.background
    // Across the 570 dp width, the color is solid up to 171 dp (0.3) and fully transparent from
    // 456 dp (0.8). Because the 430 dp image starts at 140 dp, its leftmost 31 dp stay fully
    // covered.
    val degradado: Array<Pair<Float, Color>> =
        arrayOf(
            0.0f to fondo,
            0.3f to fondo,
            0.55f to fondo.copy(alpha = 0.55f),
            0.8f to fondo.copy(alpha = 0.0f),
        )
    // Drawn after the artwork so that it sits above it and blends the image's left edge into the
    // background.
    Box(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .width(570.dp)
            .height(290.dp)
            .background(Brush.horizontalGradient(*degradado)),
    )
    // The 190 dp vertical padding comes before the height, so the fade covers y from 190 to 300 dp
    // and hides the bottom edges of the image and of the horizontal gradient.
    Box(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(vertical = 190.dp)
            .width(570.dp)
            .height(110.dp)
            .background(
                Brush.verticalGradient(
                    0.0f to Color.Transparent,
                    1.0f to fondo,
                ),
            ),
    )
}

@Composable
private fun PosterImage(titulo: String, url: String?) {
    // The failure flag is keyed on url, so a new URL gets a fresh load attempt instead of staying
    // on the text fallback.
    var fallo by remember(url) { mutableStateOf(false) }
    if (url.isNullOrBlank() || fallo) {
        Text(
            text = titulo,
            fontSize = 26.sp,
            fontWeight = FontWeight.Medium,
            color = titleColor,
            lineHeight = 27.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    } else {
        // If loading fails, onError sets the flag, and the next composition shows the title text
        // instead of the image.
        AsyncImage(
            model = url,
            contentDescription = titulo,
            modifier = Modifier
                .heightIn(max = 52.dp)
                .widthIn(max = 260.dp),
            onError = { fallo = true },
            alignment = Alignment.CenterStart,
            contentScale = ContentScale.Fit,
        )
    }
}
