/*
 * Composables for the catalog detail screen of a movie or series, with the pieces it uses and two
 * pure helpers. ContentDetailScreen collects the view model's state and starts a load keyed on id
 * and type. It then shows one of four branches: loading, load error, series or movie. A dialog is
 * overlaid while a report target is set. renderChoiceSheet gives each option a focus handle, draws
 * it through renderAvisoAction and accepts only the first pick. renderCountBadge and
 * renderNumberBadge share width constants so content sits beside the badge. mergeStepLists and
 * buildStepsSummary are plain functions with no Compose state.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.catalog

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui4.MostrarObjetivo as AvisoDialog
import app.ui4.ThemeColors.background as ErrorBackground
import androidx.compose.ui.focus.FocusRequester as FocusHandle
import app.ui4.infoMessage as LoadingMessage
import app.ui.PanelTone
import app.ui4.ThemeColors.background as ScreenBackground
import app.ui4.Medidas.margenHorizontal as ScreenPaddingHorizontal
import app.ui4.Medidas.margenSuperior as ScreenPaddingVertical
import app.ui.StatusPanel
import app.ui4.Text as TvText
import app.ui4.ColorUtils.accent as accentColor
import app.ui4.puedeEnviarAviso as canReportIncident
import app.ui4.puedeEnviarAviso as canSendAviso
import app.ui4.crearAccionAviso as rememberAvisoSender
import androidx.compose.ui.focus.focusRequester as tvFocus
import app.catalog.MenuOption as AvisoAction
import app.catalog.drawEpisodeListScreen as renderSeriesDetail
import app.catalog.drawPlayerScreen as renderMovieDetail
import com.dorvivik.core.model.UpstreamEpisode
import coil.compose.AsyncImage
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.feature.catalog.ContentDetailViewModel

/** Fila de una acción de la hoja de avisos: icono, título y, si lo hay, subtítulo. */
@Composable
fun renderAvisoAction(
    action: AvisoAction,
    focus: FocusHandle,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
) {
    // Set only by onFocusChanged below; drives the row's background tint, border width and title
    // weight.
    var focused by remember { mutableStateOf(false) }
    // The when has no else branch, so as an expression it must cover every AvisoAction value; a
    // new value needs a branch here. A null subtitle makes a one-line row.
    val (title, subtitle) = when (action) {
        AvisoAction.ABRIR_FICHA -> "Abrir la ficha" to null
        AvisoAction.GUARDAR ->
            "Guardar en Ver después" to "Aparecerá con el corazón rojo"
        AvisoAction.QUITAR_GUARDADO ->
            "Quitar de Ver después" to "Se quita el corazón rojo"
        AvisoAction.QUITAR_DE_SEGUIR ->
            "Quitar de Seguir viendo" to "Se borra por dónde ibas"
        AvisoAction.MARCAR_VISTA ->
            "Marcar como vista" to null
        AvisoAction.AVISAR ->
            "Notificar incidencia" to "Un problema con este título"
    }
    // One shape is shared by background and border so the outline follows the filled corners.
    val shape = RoundedCornerShape(8.dp)
    // Modifier order matters: background and border come before padding, so they cover the whole
    // row including its inner padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 38.dp)
            // La hoja es vertical: izquierda/derecha no mueven el foco.
            .onPreviewKeyEvent { it.key == Key.DirectionLeft || it.key == Key.DirectionRight }
            .focusProperties {
                // Cancelling up on the first row and down on the last keeps vertical focus inside
                // the sheet instead of leaving it at either end.
                if (isFirst) up = FocusRequester.Cancel
                if (isLast) down = FocusRequester.Cancel
            }
            .tvFocus(focus)
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() }
            .background(
                color = if (focused) accentColor().copy(alpha = 0.09f) else Color.White.copy(alpha = 0.04f),
                shape = shape,
            )
            .border(
                width = if (focused) 1.5.dp else 0.dp,
                color = if (focused) accentColor() else Color.Transparent,
                shape = shape,
            )
            .padding(horizontal = 11.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        renderAvisoIcon(action)
        Column {
            TvText(
                text = title,
                color = Color.White,
                fontSize = 11.5.sp,
                fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Medium,
            )
            // Without a subtitle only the title line is drawn.
            if (subtitle != null) {
                TvText(
                    text = subtitle,
                    color = Color(0xFF8B9993),
                    fontSize = 8.5.sp,
                )
            }
        }
    }
}

/** Envuelve el contenido con la insignia de posición a la izquierda; sin posición, solo el contenido. */
@Composable
fun renderCountBadge(
    rank: Int?,
    highlighted: Boolean,
    content: @Composable () -> Unit,
) {
    // A null rank adds no wrapper at all, so layout is exactly the content's own.
    if (rank == null) {
        content()
        return
    }
    // Both children align bottom-start. The content is pushed right by the badge width minus the
    // overlap, using the same threshold as renderNumberBadge. Rank 7 uses the narrow width and
    // rank 12 the wide one, so the offset always matches the badge drawn.
    Box(contentAlignment = Alignment.BottomStart) {
        renderNumberBadge(rank, highlighted)
        // El contenido se solapa un poco con la insignia.
        Box(
            modifier = Modifier.padding(
                start = (if (rank >= 10) RankBadgeWideWidth else RankBadgeNarrowWidth) - RankBadgeOverlap,
            ),
        ) {
            content()
        }
    }
}

/** Pantalla de ficha de una película o serie. */
@Composable
fun ContentDetailScreen(
    id: Int,
    contentType: String,
    onNavigateToPlayer: (Int, String, Int?, Int?, Long) -> Unit,
    onBack: () -> Unit,
    viewModel: ContentDetailViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on every new uiState emission.
    val uiState by viewModel.uiState.collectAsState()
    // Any contentType other than "series" is treated as a movie, matching the else branch of the
    // when below.
    val tipo = if (contentType == "series") TipoDeAviso.SERIE else TipoDeAviso.PELICULA
    val avisosOn = canSendAviso(tipo)
    var objetivo by remember { mutableStateOf<ObjetivoDeAviso?>(null) }
    // Null when avisos are off or the title is still blank; detail renderers receive the null.
    // Calling it sets objetivo, which opens the dialog drawn at the end.
    val onAviso: (() -> Unit)? = if (avisosOn && uiState.title.isNotBlank()) {
        { objetivo = ObjetivoDeAviso(tipo, id.toString(), uiState.title) }
    } else {
        null
    }
    // canReportIncident and canSendAviso are aliases of the same import, so reportOn comes from
    // the same call with the same tipo as avisosOn.
    val reportOn = canReportIncident(tipo)
    val sendAviso = rememberAvisoSender()

    // Keyed on id and contentType, so the detail loads again only when one of them changes, not on
    // each recomposition.
    LaunchedEffect(id, contentType) {
        viewModel.loadDetail(id, contentType)
    }
    // Re-runs whenever retirado changes; only true leaves the screen, while null or false does
    // nothing.
    LaunchedEffect(uiState.retirado) {
        if (uiState.retirado == true) onBack()
    }

    Box(modifier = Modifier.fillMaxSize().background(ScreenBackground)) {
        // Branch order sets priority: isLoading wins over error, and error wins over content, so
        // while a retry is loading the loader shows even if error is still set.
        when {
            uiState.isLoading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    LoadingMessage(
                        if (contentType == "series") "Cargando la serie…" else "Cargando la ficha…",
                    )
                }
            }
            uiState.error != null -> {
                // An error whose text is "timeout" gives the message "Pulsa Reintentar.
                // (timeout)"; a null error adds nothing.
                val suffix = uiState.error?.let { " ($it)" } ?: ""
                renderLoadError(
                    title = "No se ha podido cargar la ficha",
                    message = "Pulsa Reintentar.$suffix",
                    onBack = onBack,
                    onRetry = viewModel::reintentar,
                    onReport = if (reportOn) {
                        { sendAviso(ObjetivoDeAviso(tipo, id.toString(), uiState.title)) }
                    } else {
                        null
                    },
                )
            }
            contentType == "series" -> {
                renderSeriesDetail(
                    uiState,
                    { episode: UpstreamEpisode, season: Int, resume: Boolean ->
                        onNavigateToPlayer(id, contentType, season, episode.id?.toIntOrNull(), if (resume) uiState.resumePositionMs else 0L)
                    },
                    viewModel::alternarContinuar,
                    onBack,
                    onAviso,
                )
            }
            else -> {
                renderMovieDetail(
                    uiState,
                    { resume: Boolean ->
                        onNavigateToPlayer(id, contentType, null, null, if (resume) uiState.vodPositionMs else 0L)
                    },
                    viewModel::alternarContinuar,
                    onBack,
                    onAviso,
                )
            }
        }
        // Drawn after the when inside the same Box, so the dialog lies over whichever branch is
        // showing; closing it clears objetivo.
        objetivo?.let {
            AvisoDialog(it, onCerrar = { objetivo = null })
        }
    }
}

/** Panel de error de carga con reintento, vuelta atrás y, si se permite, aviso de incidencia. */
@Composable
fun renderLoadError(
    title: String,
    message: String,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onReport: (() -> Unit)?,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ErrorBackground)
            .padding(horizontal = ScreenPaddingHorizontal, vertical = ScreenPaddingVertical),
        contentAlignment = Alignment.Center,
    ) {
        // The trailing lambda holds the action texts shown under the panel's message.
        StatusPanel(
            tone = PanelTone.AMBAR,
            eyebrow = "NO SE HA PODIDO CARGAR",
            title = title,
            message = message,
            glowAlpha = 0.35f,
            glowRadius = 20f,
        ) {
            Row {
                TvText(text = "Reintentar", modifier = Modifier.clickable(onClick = onRetry))
                TvText(text = "Volver", modifier = Modifier.clickable(onClick = onBack))
                // The report action appears only when the caller passed a handler.
                if (onReport != null) {
                    TvText(text = "Notificar incidencia", modifier = Modifier.clickable(onClick = onReport))
                }
            }
        }
    }
}

/** Fondo de la ficha: imagen de cabecera (o póster si no hay) con degradados hacia el fondo. */
@Composable
fun renderPosterCard(
    backdropUrl: String?,
    posterUrl: String?,
    modifier: Modifier = Modifier,
    bottomFadeHeight: Dp = 160.dp,
    fullFade: Boolean = false,
) {
    // Keyed on backdropUrl, so a new URL resets the failure flag and gets tried again.
    var backdropFailed by remember(backdropUrl) { mutableStateOf(false) }
    Box(modifier = modifier.fillMaxSize().background(DetailBackground)) {
        // The backdrop is used if its URL is non-blank and has not failed. Otherwise the poster is
        // used if present. With neither, only the veils over DetailBackground are drawn.
        if (!backdropUrl.isNullOrBlank() && !backdropFailed) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .fillMaxWidth(0.72f)
                    .aspectRatio(16f / 9f, matchHeightConstraintsFirst = false),
            ) {
                AsyncImage(
                    model = backdropUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    onError = { backdropFailed = true },
                    alignment = Alignment.TopEnd,
                    contentScale = ContentScale.Crop,
                )
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(0.55f to Color.Transparent, 1f to DetailBackground),
                    ),
                )
            }
        } else if (!posterUrl.isNullOrBlank()) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .fillMaxHeight()
                    .aspectRatio(2f / 3f, matchHeightConstraintsFirst = true),
            ) {
                AsyncImage(
                    model = posterUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    alignment = Alignment.TopEnd,
                    contentScale = ContentScale.Crop,
                )
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.horizontalGradient(0f to DetailBackground, 0.45f to Color.Transparent),
                    ),
                )
            }
        }
        // Velo izquierdo para que el texto se lea sobre la imagen.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    0f to DetailBackground,
                    0.33f to DetailBackground,
                    0.45f to DetailBackground.copy(alpha = 0.86f),
                    0.62f to DetailBackground.copy(alpha = 0.35f),
                    0.78f to DetailBackground.copy(alpha = 0f),
                ),
            ),
        )
        // fullFade darkens the lower part of the whole screen, solid from 70% down. Otherwise only
        // a bottomFadeHeight strip at the bottom fades to 90% opacity.
        if (fullFade) {
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.4f to Color.Transparent,
                        0.7f to DetailBackground,
                        1f to DetailBackground,
                    ),
                ),
            )
        } else {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(bottomFadeHeight)
                    .background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            1f to DetailBackground.copy(alpha = 0.9f),
                        ),
                    ),
            )
        }
    }
}

/** Insignia con el número de posición: "1", "2"… */
@Composable
fun renderNumberBadge(
    rank: Int,
    highlighted: Boolean,
    modifier: Modifier = Modifier,
) {
    // Ranks of 10 or more get the wide width, the same rule renderCountBadge uses for its offset.
    val width = if (rank >= 10) RankBadgeWideWidth else RankBadgeNarrowWidth
    Box(
        modifier = modifier
            .width(width)
            .padding(bottom = RankBadgeBottomInset)
            .height(RankBadgeHeight)
            .graphicsLayer { alpha = if (highlighted) 1f else 0.6f },
        contentAlignment = Alignment.BottomEnd,
    ) {
        TvText(
            text = rank.toString(),
            overflow = TextOverflow.Visible,
            softWrap = false,
            maxLines = 1,
            style = TextStyle(
                brush = Brush.verticalGradient(
                    0f to RankBadgeTopColor,
                    0.38f to RankBadgeMidColor,
                    1f to RankBadgeBottomColor,
                ),
                fontSize = RankBadgeFontSize,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.SansSerif,
                letterSpacing = RankBadgeLetterSpacing,
                textAlign = TextAlign.End,
                lineHeight = 82.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false),
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both,
                ),
            ),
        )
    }
}

/**
 * Draws the action's glyph through drawAvisoGlyph in one fixed tint on a 13 dp canvas.
 */
@Composable
fun renderAvisoIcon(action: AvisoAction) {
    val tint = Color(0xFFC9D2CD)
    Canvas(modifier = Modifier.size(13.dp)) {
        drawAvisoGlyph(action, tint)
    }
}

/** Hoja de opciones de aviso; se cierra con Atrás y enfoca la primera opción al abrirse. */
@Composable
fun renderChoiceSheet(
    state: CoverMenu,
    onElegir: (AvisoAction) -> Unit,
    onCerrar: () -> Unit,
) {
    // Enabled for as long as the sheet is composed, so Back closes the sheet.
    BackHandler(enabled = true) { onCerrar() }
    // Remembered per options list, so a new list gets fresh handles and index i always matches
    // option i.
    val focusHandles = remember(state.opciones) { state.opciones.map { FocusHandle() } }
    // Not keyed, so once set it stays true for the sheet's lifetime and later clicks are ignored.
    var elegido by remember { mutableStateOf(false) }
    // Runs once on entry; an empty option list simply requests no focus.
    LaunchedEffect(Unit) {
        focusHandles.firstOrNull()?.requestFocus()
    }
    // Children read TextStyle.Default as LocalTextStyle rather than any style inherited from
    // above.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        Column {
            state.opciones.forEachIndexed { index, action ->
                renderAvisoAction(
                    action = action,
                    focus = focusHandles[index],
                    isFirst = index == 0,
                    isLast = index == focusHandles.lastIndex,
                    onClick = {
                        // Solo se atiende la primera elección.
                        if (!elegido) {
                            elegido = true
                            onElegir(action)
                        }
                    },
                )
            }
        }
    }
}

/** Une dos listas de filas: el orden de las nuevas manda, pero cada fila reusa los ítems
 *  de la anterior con el mismo id, título y títulos (ids) si esta los tenía. El foco sigue a la fila
 *  que estaba en foco (mismo id); si ya no está, se ajusta el índice al rango nuevo. */
fun mergeStepLists(
    antes: List<CatalogRow>,
    nuevas: List<CatalogRow>,
    focusedIndex: Int,
): MergedRows {
    // associateBy keeps the last row for a duplicated key.
    val byId = antes.associateBy { it.key }
    val merged = nuevas.map { row ->
        val previous = byId[row.key]?.takeIf { it.title == row.title && it.ids == row.ids && it.items.isNotEmpty() }
        // copy keeps every other field from the new row; only items come from the old one.
        if (previous != null) row.copy(items = previous.items) else row
    }
    // An out-of-range focusedIndex gives a null id here.
    val focusedId = antes.getOrNull(focusedIndex)?.key
    val found = merged.indexOfFirst { it.key == focusedId }
    // If the focused row is gone, the old index is clamped. With a focus of 4 and 3 merged rows
    // this gives 2. coerceAtLeast keeps the upper bound at 0 for an empty list, since coerceIn(0,
    // -1) would throw.
    val focusIndex = if (found >= 0) found else focusedIndex.coerceIn(0, (merged.size - 1).coerceAtLeast(0))
    return MergedRows(focusIndex, merged)
}

/** Resumen de depuración (máx. 200 caracteres): el paso con mayor demora y el orden
 *  completo de los pasos. */
fun buildStepsSummary(
    steps: List<Pair<String, Long>>,
    comparing: Boolean,
    classifying: Boolean,
): String {
    // Null on an empty list, so the "largo" part is skipped. On ties, the first step with the max
    // wins.
    val longest = steps.maxByOrNull { it.second }
    val order = steps.joinToString(",") { it.first }
    // Steps ("a",5) and ("b",12), comparing false, classifying true, give
    // "largo=b:12ms;pasos=a,b;comparando=no;clasificando=si". take(200) cuts the finished string,
    // so a long step list can drop the trailing flags.
    return buildString {
        if (longest != null) append("largo=${longest.first}:${longest.second}ms;")
        append("pasos=").append(order)
        append(";comparando=").append(if (comparing) "si" else "no")
        append(";clasificando=").append(if (classifying) "si" else "no")
    }.take(200)
}
