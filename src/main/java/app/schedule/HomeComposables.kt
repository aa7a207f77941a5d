/*
 * Draws the building blocks of a D-pad driven home screen: option chips, channel and poster cards,
 * a hero backdrop with scrims, a header with clock, weather and VPN status, notice banners and two
 * confirm dialogs. Most cards, chips and buttons take a boolean that they hand to anilloMenta,
 * which draws an accent ring just outside their bounds, so the highlight follows whatever flag the
 * caller passes. The two dialog buttons are focusable; they keep focus from leaving, confirm on
 * center or enter and, in the notice dialog, turn up and down into scrolling. levelColor and
 * noticeItem map notice levels to colors by enum ordinal. textStyle supplies the monospace font
 * for the small, letter-spaced labels.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.schedule

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.home.state.HomeTitleItem as CatalogItem
import com.dorvivik.core.network.weather.WeatherSnapshot
import coil.compose.AsyncImage as RemoteCover
import coil.compose.AsyncImage as RemoteImage
import app.schedule.NotificationItem as AdminNotice
import app.schedule.NotificationStatus as NoticeLevel
import app.schedule.Access as OptionItem
import app.schedule.ScheduleUtils.formatTime as formatHourMinute
import app.home.components.TodayPick as Spotlight
import app.home.components.ChannelCard
import java.time.ZoneId
import kotlinx.coroutines.launch
import app.ui4.ColorUtils.accent as AccentColor
import app.ui4.TitleText as AppLogo
import app.ui4.Text as AppText
import app.ui4.Colores.leyenda as ChipTextColor
import app.ui.FocusAnchor
import app.ui4.MarkedPoster as PosterArt
import ui.Accent
import app.ui4.TextRole
import app.ui4.showWeather as WeatherChip
import app.ui.focusAnchor as bindFocus

/**
 * Monospace family used by the small, letter-spaced labels throughout this file (clock, badges,
 * kickers, hints).
 */
val textStyle: FontFamily = FontFamily.Monospace
val maxItems = 3

/**
 * Lays out one fixed 165x48dp chip per option in a row spaced 10dp apart. A chip is highlighted
 * only when the row is enabled and its index equals selected. For example, selected = 1 with
 * enabled = false highlights nothing, and an out-of-range selected such as -1 or options.size also
 * highlights nothing.
 */
@Composable
fun optionList(options: List<OptionItem>, selected: Int, enabled: Boolean, modifier: Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        options.forEachIndexed { index, option ->
            val isSelected = enabled && selected == index
            val shape = RoundedCornerShape(10.dp)
            // anilloMenta comes before clip in the chain, so the ring it draws outside the chip's
            // bounds is not cut away by the rounded clip.
            Column(
                modifier = Modifier
                    .width(165.dp)
                    .height(48.dp)
                    .anilloMenta(10f, isSelected)
                    .clip(shape)
                    .background(if (isSelected) AccentColor().copy(alpha = 0.1f) else ChipBackground, shape)
                    .border(0.75.dp, ChipBorder, shape)
                    .padding(horizontal = 14.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The punto flag prefixes the title with a 5dp red dot plus a 5dp gap, which
                    // shifts the title right by 10dp.
                    if (option.punto) {
                        Box(Modifier.size(5.dp).clip(CircleShape).background(LiveRed))
                        Spacer(Modifier.width(5.dp))
                    }
                    AppText(
                        text = option.titulo,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
                // When cifra is null the second line is skipped, and Arrangement.Center then
                // centers the single title line in the 48dp chip.
                val detail = option.cifra
                if (detail != null) {
                    AppText(
                        text = detail,
                        color = Color(0xFF8B9993),
                        fontSize = 8.sp,
                        fontFamily = textStyle,
                        letterSpacing = 0.8.sp,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Confirm dialog shown after the app restarts. enabled selects the out-of-memory wording,
 * otherwise the generic restart wording is used. The only focusable element is the "Entendido"
 * button. focoBoton is bound to it through bindFocus, so the caller can give it focus. Center or
 * enter on key-down calls onEntendido. The layout matches noticeDetail's header and button, with a
 * fixed INFO level.
 */
@Composable
fun infoDialog(focoBoton: FocusAnchor, onEntendido: () -> Unit, enabled: Boolean) {
    // Destructures the three strings at once, so a single enabled check picks title, body and hint
    // together.
    val (title, body, hint) = if (enabled) {
        Triple(
            "INFO  ·  MEMORIA",
            "La aplicación se cerró porque el dispositivo se quedó sin memoria.",
            "Si se repite, reinicia el dispositivo y cierra las aplicaciones que no uses.",
        )
    } else {
        Triple(
            "LA APLICACIÓN SE HA REINICIADO",
            "La aplicación se cerró de forma inesperada y se ha vuelto a abrir.",
            "Si se repite, reinicia el dispositivo.",
        )
    }
    // The level is fixed, so the border tint, the badge and the title color come from INFO's entry
    // in levelColor.
    val level = NoticeLevel.INFO
    val tint = levelColor(level)
    val shape = RoundedCornerShape(11.dp)
    // Set by onFocusChanged on the button and read by anilloMenta, so the ring appears only while
    // the button actually holds focus.
    var buttonFocused by remember { mutableStateOf(false) }
    Column(
        Modifier
            .width(550.dp)
            .clip(shape)
            .background(Color(0xFF0D1210), shape)
            .border(0.75.dp, tint.copy(alpha = 0.45f), shape)
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            levelBadge(level, 13f)
            Spacer(Modifier.width(7.dp))
            AppText(
                text = title,
                color = tint,
                fontSize = 7.5.sp,
                fontFamily = textStyle,
                letterSpacing = 1.6.sp,
            )
        }
        Spacer(Modifier.height(8.dp))
        AppText(
            text = body,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 23.sp,
        )
        if (hint != null) {
            Spacer(Modifier.height(8.dp))
            AppText(text = hint, color = TextBody, fontSize = 12.5.sp, lineHeight = 20.sp)
        }
        Spacer(Modifier.height(14.dp))
        val buttonShape = RoundedCornerShape(15.dp)
        // Modifier order matters: onKeyEvent and onFocusChanged sit before focusable, so they
        // observe the key events and focus state of that focusable node. The padding at the end
        // only pads the label.
        Box(
            modifier = Modifier
                .height(30.dp)
                .anilloMenta(15f, buttonFocused)
                .clip(buttonShape)
                .background(AccentColor(), buttonShape)
                .onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown &&
                        (event.key == Key.DirectionCenter || event.key == Key.Enter)
                    ) {
                        // Returning true consumes the key, so the confirm press does not also
                        // reach handlers further up the tree.
                        onEntendido()
                        true
                    } else {
                        // Other keys are not consumed. Directional moves then run into the Cancel
                        // focus properties below and go nowhere.
                        false
                    }
                }
                .focusProperties {
                    // Keep focus inside the dialog
                    up = FocusRequester.Cancel
                    down = FocusRequester.Cancel
                    left = FocusRequester.Cancel
                    right = FocusRequester.Cancel
                }
                .bindFocus(focoBoton)
                .onFocusChanged { buttonFocused = it.isFocused }
                .focusable()
                .padding(horizontal = 15.dp),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = "Entendido",
                color = Color(0xFF07120C),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Two-layer bar: a track at 12% white, with a fill whose width is the clamped fraction of the
 * track. For example, 0.35 fills 35%, 1.4 fills the whole track and -0.2 fills nothing. The
 * caller's modifier sets the bar's size.
 */
@Composable
fun progressBar(watchedFraction: Float, color: Color, modifier: Modifier) {
    Box(modifier.clip(RoundedCornerShape(1.dp)).background(Color.White.copy(alpha = 0.12f))) {
        // Clamping keeps fillMaxWidth inside its accepted 0..1 range even when progress data over-
        // or undershoots.
        Box(Modifier.fillMaxWidth(watchedFraction.coerceIn(0f, 1f)).fillMaxHeight().background(color))
    }
}

/**
 * Header strip 22dp tall: the logo on the left, then a weighted spacer that pushes a status
 * cluster to the right edge. The cluster shows, in order, the tag chip, weather, VPN badge,
 * subtitle and clock. The tag and the subtitle are skipped when null. Weather needs both
 * showWeather and a non-null snapshot.
 */
@Composable
fun clockHeader(
    reloj: String,
    snapshot: WeatherSnapshot?,
    showWeather: Boolean,
    enabled: Boolean,
    subtitle: String?,
    subtitleColor: Color,
    modifier: Modifier,
    tag: String?,
    highlighted: Boolean,
    tagModifier: Modifier,
) {
    Row(modifier.fillMaxWidth().height(22.dp), verticalAlignment = Alignment.CenterVertically) {
        AppLogo(style = TextStyle(fontSize = 15.sp, letterSpacing = (-0.1).sp))
        // Weight 1 takes all leftover width, so the cluster stays right-aligned however long its
        // contents are.
        Spacer(Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // tagModifier and highlighted pass straight to tagChip. highlighted adds the accent
            // outline there.
            if (tag != null) tagChip(tag, tagModifier, highlighted)
            if (showWeather && snapshot != null) WeatherChip(snapshot)
            // Unlike the other cluster items, the VPN badge has no condition. enabled only chooses
            // its green or red tint.
            vpnBadge(enabled)
            if (subtitle != null) {
                AppText(text = subtitle, color = subtitleColor, fontSize = 9.sp, fontFamily = textStyle)
            }
            AppText(
                text = reloj,
                color = AccentColor(),
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = textStyle,
            )
        }
    }
}

/**
 * Pill button 30dp tall. focused switches it to a solid accent fill with dark, semibold, slightly
 * larger text and wider padding. enabled only controls the outer ring. danger gives a transparent
 * fill and lighter text when not focused. selected prefixes an open-circle glyph.
 */
@Composable
fun actionButton(
    label: String,
    focused: Boolean,
    enabled: Boolean,
    selected: Boolean = false,
    danger: Boolean = false,
) {
    val shape = RoundedCornerShape(15.dp)
    // Precedence is focused, then danger, then the default. A focused danger button therefore gets
    // the accent fill, not the transparent one.
    val fill = if (focused) {
        AccentColor()
    } else if (danger) {
        Color.Transparent
    } else {
        Color.White.copy(alpha = 0.06f)
    }
    Row(
        modifier = Modifier
            .height(30.dp)
            .anilloMenta(15f, enabled)
            .clip(shape)
            .background(fill, shape)
            .border(
                if (focused) 0.dp else 0.75.dp,
                if (focused) Color.Transparent else Color.White.copy(alpha = 0.16f),
                shape,
            )
            .padding(horizontal = if (!focused) 13.dp else 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (selected) {
            // Open arc starting at 40 degrees and sweeping 280 degrees, which leaves an 80-degree
            // gap. It is drawn inside an 11x10dp canvas with a 1.2dp stroke.
            Canvas(Modifier.size(11.dp, 10.dp)) {
                drawArc(
                    color = TextMuted,
                    startAngle = 40f,
                    sweepAngle = 280f,
                    useCenter = false,
                    style = Stroke(width = 1.2.dp.toPx()),
                )
            }
            Spacer(Modifier.width(5.dp))
        }
        // Same precedence as the fill: focused gives dark text on the accent, non-danger gives
        // TextMuted, danger gives a lighter grey.
        val textColor = if (focused) {
            Color(0xFF07120C)
        } else if (!danger) {
            TextMuted
        } else {
            Color(0xFFAEB8B2)
        }
        AppText(
            text = label,
            color = textColor,
            fontSize = if (focused) 11.sp else 10.5.sp,
            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * Channel card 198dp wide. The top row holds a square logo of width dp, built by labeledRow,
 * beside the name and an optional badge. Below come the current programme (or "Sin programación"),
 * the optional status, a 2dp progress bar and, only when status is null, the next title. A null
 * progress draws an empty bar.
 */
@Composable
fun catalogCard(item: ChannelCard, selected: Boolean, width: Float = 32f) {
    val status = item.status
    val shape = RoundedCornerShape(9.dp)
    Column(
        Modifier
            .width(198.dp)
            .anilloMenta(9f, selected)
            .clip(shape)
            .background(
                if (selected) AccentColor().copy(alpha = 0.08f) else Color.White.copy(alpha = 0.045f),
                shape,
            )
            .border(0.5.dp, Color.White.copy(alpha = 0.08f), shape)
            .padding(horizontal = 11.dp, vertical = 10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The card's width parameter becomes the logo box's side length in dp: 32dp by
            // default. The logo URL may be null, in which case labeledRow shows the name as text.
            labeledRow(width, item.name, item.logoUrl)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                AppText(
                    text = item.name,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                val badge = item.badge
                if (badge != null) {
                    AppText(
                        text = badge,
                        color = AccentColor(),
                        fontSize = 8.sp,
                        fontFamily = textStyle,
                        maxLines = 1,
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // A null now title falls back to fixed placeholder text in the dimmer TextDim color, so
        // empty slots look different from real listings.
        val now = item.nowTitle
        AppText(
            text = now ?: "Sin programación",
            color = if (now != null) Color(0xFFE6ECE8) else TextDim,
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // A non-null status line sits above the progress bar and, through the check below, takes
        // the place of the next-title line.
        if (status != null) {
            Spacer(Modifier.height(3.dp))
            AppText(
                text = status,
                color = AccentColor(),
                fontSize = 7.5.sp,
                fontFamily = textStyle,
                letterSpacing = 0.6.sp,
            )
        }
        Spacer(Modifier.height(6.dp))
        // A missing progress counts as 0, so the track still shows and cards keep the same layout.
        progressBar(item.progress ?: 0f, AccentColor(), Modifier.fillMaxWidth().height(2.dp))
        if (status == null) {
            Spacer(Modifier.height(5.dp))
            AppText(
                text = item.nextTitle ?: " ",
                color = Color(0xFF8B9993),
                fontSize = 9.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * Poster tile 75x112dp with a one-line caption below. The ring is drawn when unavailable is true.
 * flag dims the poster with a 62% black overlay and a "YA NO ESTÁ" label, and replaces the
 * caption. Caption precedence is flag, then a non-blank extra, then nombre. For example, nombre
 * "Dune" with extra "T2" shows "Dune · T2", while a blank or all-space extra shows just "Dune".
 */
@Composable
fun catalogItem(
    nombre: String,
    secondary: String?,
    focused: Boolean,
    unavailable: Boolean,
    tipo: String,
    index: Int,
    extra: String = "",
    flag: Boolean = false,
) {
    val shape = RoundedCornerShape(6.dp)
    Column(Modifier.width(75.dp)) {
        Box(
            modifier = Modifier
                .width(75.dp)
                .height(112.dp)
                .anilloMenta(6f, unavailable)
                .clip(shape)
                .background(Brush.linearGradient(listOf(Color(0xFF2A3632), Color(0xFF151C19))), shape)
                .border(0.5.dp, Color.White.copy(alpha = 0.08f), shape),
            contentAlignment = Alignment.Center,
        ) {
            // Drawn first, so the flag overlay below stacks on top of the art.
            PosterArt(secondary, nombre, tipo, index, Modifier.fillMaxSize())
            if (flag) {
                Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.62f)),
                    contentAlignment = Alignment.Center,
                ) {
                    AppText(
                        text = "YA NO ESTÁ",
                        color = Color(0xFFFFE6A3),
                        fontSize = 7.sp,
                        fontFamily = textStyle,
                        letterSpacing = 1.2.sp,
                    )
                }
            }
        }
        Spacer(Modifier.height(5.dp))
        AppText(
            text = if (flag) {
                "Ya no está en el catálogo"
            } else if (!extra.isBlank()) {
                nombre + " · " + extra
            } else {
                nombre
            },
            color = if (focused) Color.White else Color(0xFFAEB8B2),
            fontSize = 9.sp,
            fontWeight = if (focused) FontWeight.Medium else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Small rounded tag in monospace text. Going by the code, alpha is the text color, paddingH the
 * fill and paddingV the border color. Horizontal padding is 6dp and vertical padding 3dp.
 */
@Composable
fun metaLabel(text: String, alpha: Color, paddingH: Color, paddingV: Color) {
    val shape = RoundedCornerShape(4.dp)
    AppText(
        text = text,
        modifier = Modifier
            .background(paddingH, shape)
            .border(0.5.dp, paddingV, shape)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        color = alpha,
        fontSize = 9.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = textStyle,
    )
}

/**
 * Row of metaLabel tags: an optional amber title tag first, then one accent-tinted tag per entry,
 * spaced 6dp apart. With a null title and no entries it returns before composing anything, so no
 * empty Row or its modifier padding takes space.
 */
@Composable
fun infoSection(title: String?, entries: List<String>, modifier: Modifier) {
    if (title == null && entries.isEmpty()) return
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        if (title != null) {
            // Amber at full strength for the text, 12% for the fill and 35% for the border, which
            // sets the title tag apart from the entry tags.
            metaLabel(title, Accent.AMBAR.color, Accent.AMBAR.color.copy(alpha = 0.12f), Accent.AMBAR.color.copy(alpha = 0.35f))
        }
        entries.forEach { entry ->
            metaLabel(entry, ChipTextColor, AccentColor().copy(alpha = 0.07f), AccentColor().copy(alpha = 0.22f))
        }
    }
}

/**
 * Generic horizontal carousel. onSelect draws each element and receives whether it is the
 * highlighted one, which is true only when enabled and its index equals selected. weight is the
 * gap between items and spacing the end padding, both in dp. A left chevron appears once selected
 * > 0, and a fade box masks the right edge.
 */
@Composable
fun <T> elementCarousel(
    elementos: List<T>,
    selected: Int,
    enabled: Boolean,
    weight: Int,
    spacing: Int,
    onSelect: @Composable (T, Boolean) -> Unit,
) {
    // The initial index is used only when the state is first created. A negative selected (nothing
    // selected) starts at item 0 instead of being passed on as a negative index.
    val listState = rememberLazyListState(if (selected < 0) 0 else selected)
    // Restarts whenever selected changes and cancels any scroll still animating, so quick presses
    // end on the latest item. It also runs on first composition. A negative selected scrolls to 0.
    LaunchedEffect(selected) {
        listState.animateScrollToItem(selected.coerceAtLeast(0))
    }
    Box(Modifier.fillMaxWidth()) {
        LazyRow(
            modifier = Modifier.offset(x = (-4).dp).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(start = 4.dp, top = 6.dp, end = spacing.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(weight.dp),
        ) {
            // Items have no key, so they are identified by position in the list.
            itemsIndexed(elementos) { index, elemento ->
                onSelect(elemento, enabled && index == selected)
            }
        }
        // Only shown past the first item, as a hint that items are scrolled off to the left.
        if (selected > 0) {
            // Hint that there are more items to the left
            Canvas(Modifier.align(Alignment.CenterStart).offset(x = (-15).dp).size(7.dp, 13.dp)) {
                val stroke = 1.5.dp.toPx()
                val tint = Color.White.copy(alpha = 0.6f)
                // The two strokes meet at the left middle point, forming a "<" chevron 7dp wide
                // and 13dp tall.
                drawLine(tint, Offset(size.width, 0f), Offset(0f, size.height / 2f), stroke)
                drawLine(tint, Offset(0f, size.height / 2f), Offset(size.width, size.height), stroke)
            }
        }
        // 110dp wide but pushed 48dp past the row's right edge, so 62dp overlap the row. The
        // gradient reaches the screen background at 80% of its width, fading the last visible
        // items.
        Box(
            Modifier
                .align(Alignment.CenterEnd)
                .offset(x = 48.dp)
                .width(110.dp)
                .fillMaxHeight()
                .background(Brush.horizontalGradient(0f to Color.Transparent, 0.8f to ScreenBackground))
        )
    }
}

/**
 * Hero backdrop pinned to the parent's top-end corner, 610x285dp and clipped to that box. Each
 * index step moves it up 12dp, so index 2 sits 24dp higher. It crossfades over 400ms when item
 * changes, and then lays a horizontal and a vertical scrim over it so it blends into
 * ScreenBackground.
 */
@Composable
fun BoxScope.posterWithGradient(item: CatalogItem, index: Int) {
    Box(
        Modifier
            .align(Alignment.TopEnd)
            .offset { IntOffset(0, -index * 12.dp.roundToPx()) }
            .width(610.dp)
            .height(285.dp)
            .clipToBounds()
    ) {
        // Crossfade keys on the item itself, so the outgoing backdrop fades out while the new one
        // fades in. An item whose backdrop URL is null fades to nothing.
        Crossfade(targetState = item, animationSpec = tween(400), label = "portada") { shown ->
            val backdrop = Artwork.backdropUrl(shown)
            if (backdrop != null) {
                RemoteCover(
                    model = backdrop,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    alignment = Alignment.TopEnd,
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // Horizontal scrim: solid background at the left edge, easing to 85% at 18% of the width
        // and 35% at 45%, and clear from 70%. Text laid over the left side stays readable while
        // the right side shows the image.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    0f to ScreenBackground,
                    0.18f to ScreenBackground.copy(alpha = 0.85f),
                    0.45f to ScreenBackground.copy(alpha = 0.35f),
                    0.7f to Color.Transparent,
                )
            )
        )
        // Vertical scrim: darkens the top 30% and goes back to solid background at the bottom, so
        // the image has no hard lower edge.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to ScreenBackground.copy(alpha = 0.95f),
                    0.12f to ScreenBackground.copy(alpha = 0.8f),
                    0.3f to Color.Transparent,
                    0.5f to Color.Transparent,
                    1f to ScreenBackground,
                )
            )
        )
    }
}

/**
 * One-line notice banner 30dp tall, tinted by level. It shows a badge, the level label, an
 * optional title capped at 280dp, the message as a single ellipsized line and a hint. With count >
 * 1 the hint carries the position, for example index 1 and count 3 give "2 / 3  ·  OK LEER".
 * enabled only drives the ring.
 */
@Composable
fun noticeItem(m: AdminNotice, index: Int, count: Int, enabled: Boolean, modifier: Modifier) {
    val level = m.status
    val tint = levelColor(level)
    val shape = RoundedCornerShape(8.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(30.dp)
            .anilloMenta(8f, enabled)
            .clip(shape)
            .background(tint.copy(alpha = if (level == NoticeLevel.IMPORTANTE) 0.12f else 0.1f), shape)
            .border(0.75.dp, tint.copy(alpha = 0.42f), shape)
            .padding(horizontal = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        levelBadge(level)
        AppText(
            text = level.label,
            color = tint,
            fontSize = 7.5.sp,
            fontFamily = textStyle,
            letterSpacing = 1.5.sp,
            maxLines = 1,
        )
        // A blank title is skipped entirely, so the message starts right after the label with no
        // empty 280dp slot.
        if (!m.title.isBlank()) {
            AppText(
                text = m.title,
                modifier = Modifier.widthIn(max = 280.dp),
                color = Color.White,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // With maxLines = 1, a newline would end the visible text at the first line. Turning
        // newlines into spaces lets later lines show up to the ellipsis.
        val body = m.message.replace('\n', ' ')
        // Ordinals 0 to 5 are mapped. 0 and 3 share one color, and 1, 4 and 5 share another. Any
        // other ordinal throws NoWhenBranchMatchedException during composition.
        val bodyColor = when (level.ordinal) {
            0 -> Color(0xFFD6EAFB)
            1 -> Color(0xFFFFE6A3)
            2 -> Color(0xFFFFD0D0)
            3 -> Color(0xFFD6EAFB)
            4, 5 -> Color(0xFFFFE6A3)
            else -> throw NoWhenBranchMatchedException()
        }
        AppText(
            text = body,
            modifier = Modifier.weight(1f),
            color = bodyColor,
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // A resolved notice gets an acknowledgement hint, every other level a read hint.
        val hint = if (level == NoticeLevel.RESUELTO) "OK ENTENDIDO" else "OK LEER"
        AppText(
            text = if (count > 1) "${index + 1} / $count  ·  $hint" else hint,
            color = TextHint,
            fontSize = 7.5.sp,
            fontFamily = textStyle,
            letterSpacing = 1.sp,
            maxLines = 1,
        )
    }
}

/**
 * Status glyph sized width dp: a ring with a 1.5dp stroke in the level color, plus a filled center
 * dot for every level except RESUELTO. The dot's radius is one sixth of the smaller side, so the
 * default 13dp badge has a dot of about 2.2dp radius.
 */
@Composable
fun levelBadge(level: NoticeLevel, width: Float = 13f) {
    val tint = levelColor(level)
    Canvas(Modifier.size(width.dp)) {
        drawCircle(color = tint, style = Stroke(width = 1.5.dp.toPx()))
        if (level != NoticeLevel.RESUELTO) {
            drawCircle(color = tint, radius = size.minDimension / 6f)
        }
    }
}

/**
 * Square logo tile. Going by the code, watchedFraction is the side length in dp, width is the
 * image URL and label is the fallback text and content description. It shows the image while the
 * URL is non-null, non-blank and has not failed. Otherwise it shows the label centered in up to
 * three 6.5sp lines.
 */
@Composable
fun labeledRow(watchedFraction: Float, label: String, width: String?) {
    // Keyed on the URL, so a card that receives a new URL tries loading again instead of keeping
    // an earlier failure.
    var failed by remember(width) { mutableStateOf(false) }
    val shape = RoundedCornerShape(5.dp)
    Box(
        modifier = Modifier
            .size(watchedFraction.dp)
            .clip(shape)
            .background(Color(0xFF1A2320), shape)
            .border(0.5.dp, Color.White.copy(alpha = 0.08f), shape),
        contentAlignment = Alignment.Center,
    ) {
        if (width != null && !width.isBlank() && !failed) {
            RemoteImage(
                model = width,
                contentDescription = label,
                modifier = Modifier.fillMaxSize().padding(3.dp),
                onError = { failed = true },
                contentScale = ContentScale.Fit,
            )
        } else {
            AppText(
                text = label,
                modifier = Modifier.padding(2.dp),
                color = TextHint,
                fontSize = 6.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 7.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
            )
        }
    }
}

/**
 * Title shown as a logo image, no taller than alpha dp and no wider than 300dp, aligned to the
 * start. If the logo is missing, blank or fails, it falls back to bold text of size color, in up
 * to two lines with line height 1.02 times that size. For example, actionsPanel passes 44f and
 * 30.sp, giving a 44dp logo cap or 30sp text on a 30.6sp line height.
 */
@Composable
fun titleLine(item: CatalogItem, alpha: Float, color: TextUnit) {
    val logo = item.logo
    // Keyed on the logo URL, so switching to an item with a different logo clears an earlier load
    // failure.
    var failed by remember(logo) { mutableStateOf(false) }
    if (logo != null && !logo.isBlank() && !failed) {
        RemoteImage(
            model = logo,
            contentDescription = item.name,
            modifier = Modifier.heightIn(max = alpha.dp).widthIn(max = 300.dp),
            onError = { failed = true },
            alignment = Alignment.CenterStart,
            contentScale = ContentScale.Fit,
        )
    } else {
        AppText(
            text = item.name,
            color = Color.White,
            fontSize = color,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = color * 1.02f,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/**
 * Full-notice dialog with the same frame and button as infoDialog, but the header, title and
 * message come from the notice. The message sits in a box scrollable up to 230dp tall. The button
 * is the only focusable element, so it handles up and down by scrolling that box, and center or
 * enter by calling onEntendido. A publication line appears only when createdAt is present.
 */
@Composable
fun noticeDetail(item: AdminNotice, focoBoton: FocusAnchor, onEntendido: () -> Unit) {
    val level = item.status
    val tint = levelColor(level)
    val shape = RoundedCornerShape(11.dp)
    // The scroll state lives outside the scroll box, so the button's key handler can drive it even
    // though the message itself is never focused.
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    var buttonFocused by remember { mutableStateOf(false) }
    Column(
        Modifier
            .width(550.dp)
            .clip(shape)
            .background(Color(0xFF0D1210), shape)
            .border(0.75.dp, tint.copy(alpha = 0.45f), shape)
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            levelBadge(level, 13f)
            Spacer(Modifier.width(7.dp))
            AppText(
                text = level.label + "  ·  DEL ADMINISTRADOR",
                color = tint,
                fontSize = 7.5.sp,
                fontFamily = textStyle,
                letterSpacing = 1.6.sp,
            )
        }
        // A blank title drops both the spacer and the heading, so the message follows the header
        // directly.
        if (!item.title.isBlank()) {
            Spacer(Modifier.height(8.dp))
            AppText(
                text = item.title,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Caps the message area at 230dp. Shorter messages take only their own height and have
        // nothing to scroll.
        Box(Modifier.heightIn(max = 230.dp).verticalScroll(scrollState)) {
            AppText(text = item.message, color = TextBody, fontSize = 12.5.sp, lineHeight = 20.sp)
        }
        // The timestamp is shown in the device's current time zone.
        val zone = ZoneId.systemDefault()
        // Builds the label from the day, a three-letter Spanish month and formatHourMinute's clock
        // text. For example, 5 March becomes "PUBLICADO 5 MAR · " followed by the clock. A null
        // createdAt makes the whole expression null, and the line is skipped.
        val published = item.createdAt?.atZone(zone)?.let { time ->
            val months = arrayOf("ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC")
            val day = time.dayOfMonth
            // monthValue runs from 1 to 12, so subtracting 1 indexes the 12-entry array from 0 to
            // 11.
            val month = months[time.monthValue - 1]
            val clock = formatHourMinute(time.hour, time.minute)
            "PUBLICADO " + day + " " + month + " · " + clock
        }
        if (published != null) {
            Spacer(Modifier.height(11.dp))
            AppText(
                text = published,
                color = TextDim,
                fontSize = 7.5.sp,
                fontFamily = textStyle,
                letterSpacing = 1.sp,
            )
        }
        Spacer(Modifier.height(14.dp))
        val buttonShape = RoundedCornerShape(15.dp)
        Box(
            modifier = Modifier
                .height(30.dp)
                .anilloMenta(15f, buttonFocused)
                .clip(buttonShape)
                .background(AccentColor(), buttonShape)
                .onKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                    // Up/down scroll the body, center/enter confirms
                    when (event.key) {
                        Key.DirectionUp -> {
                            // animateScrollBy suspends, so it runs in the composition-bound scope.
                            // The step is 120 pixels, not dp, and the scroll state stops at the
                            // top and bottom ends.
                            scope.launch { scrollState.animateScrollBy(-120f) }
                            true
                        }
                        Key.DirectionDown -> {
                            scope.launch { scrollState.animateScrollBy(120f) }
                            true
                        }
                        Key.DirectionCenter, Key.Enter -> {
                            onEntendido()
                            // Confirming while a scroll is still animating is allowed; onEntendido
                            // is called right away.
                            true
                        }
                        else -> false
                    }
                }
                .focusProperties {
                    // Keep focus inside the dialog
                    up = FocusRequester.Cancel
                    down = FocusRequester.Cancel
                    left = FocusRequester.Cancel
                    right = FocusRequester.Cancel
                }
                .bindFocus(focoBoton)
                .onFocusChanged { buttonFocused = it.isFocused }
                .focusable()
                .padding(horizontal = 15.dp),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = "Entendido",
                color = Color(0xFF07120C),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Wide featured tile elevation dp wide and 115dp tall. The backdrop fills the right side at full
 * height. Two scrims darken it toward the left and the bottom, so the kicker, name and caption at
 * the bottom-left stay readable. focused adds the ring and a stronger border.
 */
@Composable
fun featureTile(t: Spotlight, focused: Boolean, elevation: Float) {
    val item = t.item
    val shape = RoundedCornerShape(10.dp)
    val borderColor = if (focused) AccentColor().copy(alpha = 0.5f) else Color.White.copy(alpha = 0.08f)
    Box(
        Modifier
            .width(elevation.dp)
            .height(115.dp)
            .anilloMenta(10f, focused)
            .clip(shape)
            .background(Color(0xFF0D1210), shape)
            .border(0.5.dp, borderColor, shape)
    ) {
        val backdrop = Artwork.backdropUrl(item)
        // A blank URL is treated like a missing one, and only the dark background remains.
        if (backdrop != null && !backdrop.isBlank()) {
            RemoteCover(
                model = backdrop,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .aspectRatio(if (item.background != null) 16f / 9f else 2f / 3f, true),
                alignment = Alignment.CenterEnd,
                contentScale = ContentScale.Crop,
            )
        }
        // Solid at the left edge, 85% at 45% of the width, then clearing toward the right, so the
        // text column never sits over bare artwork.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    0f to Color(0xFF0D1210),
                    0.45f to Color(0xFF0D1210).copy(alpha = 0.85f),
                    1f to Color.Transparent,
                )
            )
        )
        // Darkens only the lower 60% of the tile, where the text is placed.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.4f to Color.Transparent,
                    1f to Color(0xFF0D1210).copy(alpha = 0.9f),
                )
            )
        )
        Column(Modifier.align(Alignment.BottomStart).padding(horizontal = 14.dp, vertical = 13.dp)) {
            AppText(
                text = t.kicker,
                color = AccentColor(),
                fontSize = 7.5.sp,
                fontFamily = textStyle,
                letterSpacing = 1.7.sp,
            )
            Spacer(Modifier.height(4.dp))
            AppText(
                text = item.name,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.height(3.dp))
            AppText(
                text = t.caption,
                color = TextHint,
                fontSize = 9.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * Accent chip with a dot and monospace text. The caller's extra modifier wraps the outside. When
 * selected, a 1.5dp accent outline with a 12dp radius is drawn around a 2dp padding ring and the
 * fill goes from 10% to 18%. The unselected branch keeps the same 2dp padding, so the chip's size
 * does not change with selection.
 */
@Composable
fun tagChip(text: String, extra: Modifier, selected: Boolean) {
    val shape = RoundedCornerShape(10.5.dp)
    val outline = if (selected) {
        Modifier.border(1.5.dp, AccentColor(), RoundedCornerShape(12.dp)).padding(2.dp)
    } else {
        Modifier.padding(2.dp)
    }
    // extra comes first in the chain, so the caller's modifiers apply around the outline and its
    // padding.
    Box(extra.then(outline)) {
        Row(
            modifier = Modifier
                .height(21.dp)
                .clip(shape)
                .background(AccentColor().copy(alpha = if (selected) 0.18f else 0.1f), shape)
                .border(0.75.dp, AccentColor().copy(alpha = 0.45f), shape)
                .padding(horizontal = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(4.dp).clip(CircleShape).background(AccentColor()))
            Spacer(Modifier.width(5.dp))
            AppText(
                text = text,
                color = Color(0xFFCFF7E0),
                fontSize = 8.5.sp,
                fontFamily = textStyle,
                letterSpacing = 0.7.sp,
            )
        }
    }
}

/**
 * Small VPN status pill. enabled picks StatusGreen, otherwise LiveRed, for the dot, the 10% fill
 * and the 35% border. It also switches the label between a light green-tinted and a light
 * red-tinted color.
 */
@Composable
fun vpnBadge(enabled: Boolean) {
    val tint = if (enabled) StatusGreen else LiveRed
    val shape = RoundedCornerShape(8.dp)
    Row(
        modifier = Modifier
            .clip(shape)
            .background(tint.copy(alpha = 0.1f), shape)
            .border(0.5.dp, tint.copy(alpha = 0.35f), shape)
            .padding(horizontal = 7.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(4.5.dp).clip(CircleShape).background(tint))
        Spacer(Modifier.width(4.dp))
        AppText(
            text = "VPN",
            color = Color(if (enabled) 0xFFCFF7E0 else 0xFFFFD0D0),
            fontSize = 9.sp,
            fontFamily = textStyle,
        )
    }
}

/**
 * Text panel 450dp wide for a randomly suggested title. enabled marks the suggestion as a series,
 * which sets the header to SERIE and the third button to offer a film; otherwise both read the
 * other way. The title sits in a fixed-height area, followed by the rating and genre tags, a
 * two-line synopsis and three buttons. The ring goes to the button whose position equals index,
 * but only while focused.
 */
@Composable
fun actionsPanel(item: CatalogItem, enabled: Boolean, index: Int, focused: Boolean, modifier: Modifier) {
    Column(modifier.width(450.dp)) {
        AppText(
            text = if (enabled) "SORPRÉNDEME · SERIE" else "SORPRÉNDEME · PELÍCULA",
            color = AccentColor(),
            fontSize = 8.5.sp,
            fontFamily = textStyle,
            letterSpacing = 2.2.sp,
        )
        Spacer(Modifier.height(6.dp))
        // A fixed height with bottom-start alignment pins the title's bottom edge, so a short logo
        // and a two-line text title both end at the same y.
        Box(Modifier.height(Artwork.TITLE_AREA_HEIGHT.dp), contentAlignment = Alignment.BottomStart) {
            titleLine(item, 44f, 30.sp)
        }
        // The rating becomes the amber title tag. A null year is dropped by listOfNotNull, so only
        // the genres remain.
        infoSection(item.rating, item.genres + listOfNotNull(item.year), Modifier.padding(top = 9.dp))
        val overview = item.synopsis
        if (overview != null) {
            Spacer(Modifier.height(8.dp))
            AppText(
                text = overview,
                color = TextBody,
                fontSize = 11.5.sp,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        Spacer(Modifier.height(11.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The second positional argument is actionButton's focused, so "Ver ficha" always gets
            // the filled style. The third is enabled, the ring: for example, focused with index 1
            // rings "Cambiar".
            actionButton("Ver ficha", true, focused && index == 0)
            // selected = true gives "Cambiar" the open-arc glyph.
            actionButton("Cambiar", false, focused && index == 1, selected = true)
            actionButton(
                if (enabled) "Mejor una película" else "Mejor una serie",
                false,
                focused && index == 2,
                danger = true,
            )
        }
    }
}

/**
 * Section header row. enabled puts a red dot before the title. An optional accent footer follows
 * the title directly. A weighted spacer pushes the optional subtitle to the right edge. The title
 * also passes TextRole.TITULO_DE_FILA to AppText.
 */
@Composable
fun rowHeader(title: String, enabled: Boolean = false, subtitle: String? = null, footer: String? = null) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (enabled) {
            Box(Modifier.size(5.dp).clip(CircleShape).background(LiveRed))
            Spacer(Modifier.width(6.dp))
        }
        AppText(
            text = title,
            color = TextMuted,
            fontSize = 8.sp,
            fontFamily = textStyle,
            letterSpacing = 1.9.sp,
            role = TextRole.TITULO_DE_FILA,
        )
        if (footer != null) {
            Spacer(Modifier.width(7.dp))
            AppText(
                text = footer,
                color = AccentColor(),
                fontSize = 7.5.sp,
                fontFamily = textStyle,
                letterSpacing = 1.sp,
            )
        }
        // Placed after the footer, so the footer stays next to the title and only the subtitle is
        // right-aligned.
        Spacer(Modifier.weight(1f))
        if (subtitle != null) {
            AppText(
                text = subtitle,
                color = TextDim,
                fontSize = 7.5.sp,
                fontFamily = textStyle,
                letterSpacing = 1.sp,
            )
        }
    }
}

/** Draws the accent focus ring around the element when [enabled]. */
fun Modifier.anilloMenta(width: Float, enabled: Boolean): Modifier {
    // width is the element's corner radius in dp; callers pass the same number as their shape
    // radius. The rect sits one stroke (2dp) outside each edge, and the stroke is centered on it,
    // so the ring covers 1dp to 3dp outside the bounds. The radius is width plus the stroke, for
    // example 10 gives 12dp, which keeps the ring's corner in line with the element's corner.
    // Callers put this before clip so the ring is not clipped.
    return drawBehind {
        if (enabled) {
            val stroke = 2.dp.toPx()
            val radius = width.dp.toPx() + stroke
            drawRoundRect(
                color = AccentColor(),
                topLeft = Offset(-stroke, -stroke),
                size = Size(size.width + stroke * 2f, size.height + stroke * 2f),
                cornerRadius = CornerRadius(radius, radius),
                style = Stroke(width = stroke),
            )
        }
    }
}

/**
 * Ordinal-based tint used by the badges, banners and dialog borders. 1, 4 and 5 share
 * LevelWarning, and 3 uses a fixed color instead of a named constant. Any ordinal outside 0 to 5
 * throws NoWhenBranchMatchedException, as does the matching body-color mapping in noticeItem.
 */
private fun levelColor(level: NoticeLevel): Color = when (level.ordinal) {
    0 -> LevelInfo
    1 -> LevelWarning
    2 -> LevelAlert
    3 -> Color(0xFF64B5F6)
    4, 5 -> LevelWarning
    else -> throw NoWhenBranchMatchedException()
}
