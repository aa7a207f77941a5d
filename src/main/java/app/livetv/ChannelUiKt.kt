/*
 * Renders the live TV browsing screen: a category list and the channel list for the selected
 * category, shown side by side over a gradient with a live clock above them. CategoryPage reads
 * everything from the LiveTvUiState it receives. The navigation indices and the active list zone
 * decide which rows are highlighted and where both lists scroll. Each row is passed to
 * CategoryChip or StreamCard. StreamCard gets the current and next program from the schedule the
 * state resolves, and converts the millisecond timestamp to seconds before each ProgramUtils call.
 * The only state kept here is the two list scroll positions, so every change of selection has to
 * arrive as a new state.
 */
package app.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.ui4.AnnotatedText
import androidx.compose.ui.text.AnnotatedString
import app.ui4.ColorUtils
import app.ui4.Colors
import app.ui4.Text
import com.dorvivik.core.model.UpstreamLiveStream
import java.util.Locale
import androidx.compose.ui.text.font.FontFamily.Companion.Monospace as DefaultShape

/**
 * Lays out the gradient, the live indicator, the two lists and the key hint footer. The
 * ahoraMillis value drives the clock, the program lookup and the progress bars, so passing a newer
 * value recomposes every visible card.
 */
@Composable
fun CategoryPage(
    estado: LiveTvUiState,
    ahoraMillis: Long,
    modifier: Modifier = Modifier
) {
    val navegacion = estado.nav
    val categorias = estado.categorias
    val canales = estado.canales
    val zonaActiva = navegacion.zonaLista
    val indiceCanal = navegacion.canal
    val indiceCategoria = navegacion.categoria
    // This flag controls both highlights. In the category zone only the selected chip gets the
    // focused outline and no stream card is focused. In any other zone the card at
    // navegacion.canal is focused.
    val categoriasFocused = zonaActiva == ListZone.CATEGORIAS
    // Both lists below set userScrollEnabled to false, so these two states only move through the
    // LaunchedEffect calls below.
    val estadoListaCategorias = rememberLazyListState()
    val estadoListaCanales = rememberLazyListState()

    // Mantiene visible la fila seleccionada de cada lista
    LaunchedEffect(indiceCategoria, categorias.size) {
        estadoListaCategorias.animateScrollToItem(navegacion.categoria)
    }
    // The key is the channel list itself, not its size. Loading another category's channels
    // scrolls again even when the index is unchanged, for example when it is 0 both before and
    // after.
    LaunchedEffect(indiceCanal, canales) {
        estadoListaCanales.animateScrollToItem(navegacion.canal)
    }
    Box(modifier = modifier.fillMaxSize()) {
        // Degradado oscuro detrás de las listas, desplazado según el ancho del panel
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Colors.accent.copy(alpha = 0.97f),
                        (LiveTvLayout.gradientShift.value / 960f + 0.52f).coerceIn(0f, 1f) to
                                Colors.accent.copy(alpha = 0.95f),
                        (LiveTvLayout.gradientShift.value / 960f + 0.66f).coerceIn(0f, 1f) to
                                Colors.accent.copy(alpha = 0.55f),
                        (LiveTvLayout.gradientShift.value / 960f + 0.82f).coerceIn(0f, 1f) to
                                Colors.accent.copy(alpha = 0f)
                    )
                )
        )
        LiveIndicator(ahoraMillis, Modifier.padding(start = 48.dp, top = 32.dp))
        Column(
            modifier = Modifier
                .padding(start = LiveTvLayout.categoriesStart, top = 70.dp, bottom = 56.dp)
                .width(LiveTvLayout.categoriesWidth)
        ) {
            Text(
                text = "CATEGORÍAS",
                modifier = Modifier.padding(start = 11.dp, end = 11.dp, bottom = 5.dp),
                color = Colors.darkGray,
                fontSize = 7.5.sp,
                fontFamily = DefaultShape,
                letterSpacing = 0.2.em
            )
            // Shows one chip per category. Only the chip at navegacion.categoria is drawn as
            // selected.
            LazyColumn(
                state = estadoListaCategorias,
                contentPadding = PaddingValues(vertical = 2.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                userScrollEnabled = false
            ) {
                itemsIndexed(categorias) { indice, categoria ->
                    val seleccionada = indice == navegacion.categoria
                    CategoryChip(
                        label = categoria.nombre,
                        selected = seleccionada,
                        focused = seleccionada && categoriasFocused
                    )
                }
            }
        }
        Column(
            modifier = Modifier
                .padding(start = LiveTvLayout.channelsStart, top = 70.dp, bottom = 56.dp)
                .width(LiveTvLayout.channelsWidth)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, bottom = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Upper-casing uses Locale.ROOT, so the header does not change with the device
                // language. An out-of-range category index gives an empty header instead of
                // throwing.
                Text(
                    text = (categorias.getOrNull(indiceCategoria)?.nombre ?: "").uppercase(
                        Locale.ROOT
                    ),
                    color = Colors.darkGray,
                    fontSize = 7.5.sp,
                    fontFamily = DefaultShape,
                    letterSpacing = 0.2.em
                )
                if (canales.isNotEmpty()) {
                    // The counter is 1-based and capped at the list size. An index past the end,
                    // such as 5 with 3 channels, shows "3 / 3".
                    val posicion = (indiceCanal + 1)
                        .coerceAtMost(canales.size)
                    Text(
                        text = "$posicion / ${canales.size}",
                        color = Colors.darkGray,
                        fontSize = 7.5.sp,
                        fontFamily = DefaultShape,
                        letterSpacing = 0.12.em
                    )
                }
            }
            // The empty message appears only once loading has finished. Its cases are checked in
            // order: a PIN-protected category first, then the recents category, then a plain empty
            // category.
            if (canales.isEmpty() && !estado.loading) {
                val mensaje = when {
                    estado.categoriaProtegida ->
                        "Protegida con PIN. Pulsa OK para escribirlo."
                    categorias.getOrNull(
                        indiceCategoria
                    )?.esRecientes == true -> "Aún no has visto ningún canal."
                    else -> "Esta categoría no tiene canales."
                }
                Text(
                    text = mensaje,
                    modifier = Modifier.padding(10.dp),
                    color = Colors.mediumGray,
                    fontSize = 12.sp
                )
            }
            // This list is composed even when empty, so its scroll state persists across category
            // changes.
            LazyColumn(
                state = estadoListaCanales,
                contentPadding = PaddingValues(2.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                userScrollEnabled = false
            ) {
                // Item keys come from LiveTvViewModel.keyFor for each index, not from the stream
                // object. Compose requires keys to be distinct within one list.
                itemsIndexed(canales, key = { i, _ -> com.dorvivik.feature.epg.LiveTvViewModel.keyFor(estado, i) }) { indice, canal ->
                    StreamCard(
                        stream = canal,
                        programs = estado.resolveSchedule(canal),
                        timestampMillis = ahoraMillis,
                        focused = !categoriasFocused && indice == navegacion.canal
                    )
                }
            }
        }
        // The start padding is the channel column start plus 10 dp, the same inset as the header
        // row, so the hints line up with the channel cards.
        Text(
            text = "◀ CATEGORÍAS   ·   OK VER A PANTALLA COMPLETA   ·   ▶ GUÍA",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = LiveTvLayout.channelsStart + 10.dp, bottom = 28.dp),
            color = Colors.darkGray,
            fontSize = 8.sp,
            fontFamily = DefaultShape,
            letterSpacing = 0.12.em
        )
    }
}

/**
 * Draws a red dot with a red shadow glow, the "EN DIRECTO" label, a separator and the current
 * time. The outer Row only carries the caller's modifier; the inner Row holds the content.
 */
@Composable
fun LiveIndicator(timestampMillis: Long, modifier: Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier
                .size(6.dp)
                .shadow(
                    elevation = 6.dp,
                    shape = CircleShape,
                    ambientColor = Colors.red,
                    spotColor = Colors.red
                )
                .background(Colors.red, CircleShape))
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "EN DIRECTO",
                color = Colors.lightBackground,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = DefaultShape,
                letterSpacing = 0.28.em
            )
            Text(
                text = "·",
                modifier = Modifier.padding(horizontal = 7.dp),
                color = Colors.darkGray,
                fontSize = 9.sp,
                fontFamily = DefaultShape
            )
            // The clock uses the current accent colour, so it matches the focus tint used by the
            // cards.
            TimeText(
                timestampMillis = timestampMillis,
                color = ColorUtils.currentColor(),
            )
        }
    }
}

/**
 * Draws one channel row: the logo, the name, the current program with its time range and progress,
 * and the next program. Schedule times are handled in seconds, so timestampMillis is divided by
 * 1000 before every lookup. Integer division truncates, so 90_999 ms counts as second 90.
 */
@Composable
private fun StreamCard(
    stream: UpstreamLiveStream,
    programs: List<EpgProgram>,
    timestampMillis: Long,
    focused: Boolean
) {
    val radius = 8.dp
    val shape = RoundedCornerShape(radius)
    val programa = ProgramUtils.findProgramAt(programs, timestampMillis / 1000)
    // Asks for at most one upcoming program and keeps the first, or null when nothing is scheduled
    // later.
    val siguiente = ProgramUtils.getUpcomingPrograms(1, timestampMillis / 1000, programs).firstOrNull()
    // Only the focused card gets a tinted background and the focus outline. Unfocused cards keep
    // their padding but draw no background.
    val fondo = if (focused) {
        Modifier
            .background(ColorUtils.currentColor().copy(alpha = 0.08f), shape)
            .focusedOutline(shape)
    } else {
        Modifier
    }
    // Every card has the fixed height ItemSize, so a card keeps the same height whichever optional
    // lines it shows.
    Row (
        modifier = Modifier
            .fillMaxWidth()
            .height(ItemSize)
            .then(fondo)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CoverImage(
            url = stream.streamIcon,
            name = stream.name ?: "",
            height = 42.dp,
            corner = 6.5.dp,
            fontSize = 9.sp
        )
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // A weight without fill lets the name take only the width it needs, and shrink
                // with an ellipsis only when the time range would otherwise be pushed off the row.
                AnnotatedText(
                    text = AnnotatedString(stream.name ?: ""),
                    modifier = Modifier.weight(1f, fill = false),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The time range, and below it the progress bar, appear only when a program covers
                // the current second.
                if (programa != null) {
                    Spacer(modifier = Modifier.width(radius))
                    Text(
                        text = ProgramUtils.timeRange(programa),
                        color = ColorUtils.currentColor(),
                        fontSize = 9.sp,
                        fontFamily = DefaultShape
                    )
                }
            }
            Spacer(modifier = Modifier.height(2.dp))
            // Text colour: medium gray when there is no schedule, light surface when the card is
            // focused, light outline otherwise.
            Text(
                text = programa?.titulo ?: "Sin información de programación",
                color = if (programa == null) Colors.mediumGray else if (focused) Colors.lightSurface else Colors.lightOutline,
                fontSize = 11.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            if (programa != null) {
                //PROGRESO DEL PROGRAMA
                Spacer(modifier = Modifier.height(5.dp))
                // The fraction is computed by ProgramUtils from the current program and the time
                // in seconds, the same units used for the lookup above.
                ProgressBar(
                    progress = ProgramUtils.progressFraction(
                        programa,
                        timestampMillis / 1000
                    ),
                    height = 2.dp,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            //SIGUIENTE
            if(siguiente != null) {
                // This line does not depend on the current program. A card with no current program
                // can still show what comes next.
                Spacer(modifier = Modifier.height(4.dp))
                AnnotatedText(
                    text = buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = Colors.darkGray,
                                fontSize = 8.sp,
                                fontFamily = DefaultShape,
                                letterSpacing = 0.08.em
                            )
                        ) {
                            // siguiente.inicio goes straight to formatTimeSystemZone, which
                            // TimeText calls with milliseconds divided by 1000, so start times are
                            // in seconds.
                            append(
                                "DESPUÉS " + ProgramUtils.formatTimeSystemZone(
                                    siguiente.inicio
                                )
                            )
                        }
                        append("  ")
                        append(siguiente.titulo)
                    },
                    color = Colors.mediumGray,
                    fontSize = 9.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
/**
 * A chip has three looks. Focused gets a tint and the focus outline. Selected but not focused gets
 * the same tint and a thin border at half alpha. Otherwise it has no background. The caller marks
 * a chip focused only when it is also selected, so text colour and weight depend only on selected.
 */
@Composable
private fun CategoryChip(
    label: String,
    selected: Boolean,
    focused: Boolean
) {
    val radius = 13.dp
    val shape = RoundedCornerShape(radius)
    // The modifier is built conditionally here and added with then() below.
    var modifier: Modifier = Modifier
    if (focused) {
        modifier = modifier
            .background(ColorUtils.currentColor().copy(alpha = 0.16f), shape)
            .focusedOutline(shape)
    } else if (selected) {
        modifier = modifier
            .background(ColorUtils.currentColor().copy(alpha = 0.16f), shape)
            .border(
                width = 0.75.dp,
                color = ColorUtils.currentColor().copy(alpha = 0.5f),
                shape = shape
            )
    }
    // The chip modifier is applied before the horizontal padding, so the tint and border cover the
    // full chip width, not just the text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(26.dp)
            .then(modifier)
            .padding(horizontal = 11.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = label,
            color = if (selected) Colors.mint else Colors.mutedGray,
            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Bold,
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Converts milliseconds to seconds and formats the result in the system time zone. The colour
 * parameter comes after the defaulted modifier and has no default, so callers pass it by name.
 */
@Composable
fun TimeText(timestampMillis: Long, modifier: Modifier = Modifier, color: androidx.compose.ui.graphics.Color) {
    Text(
        text = ProgramUtils.formatTimeSystemZone(timestampMillis / 1000),
        modifier = modifier,
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = DefaultShape
    )
}

/**
 * A fixed height shared by every StreamCard row.
 */
val ItemSize = 72.dp
