/*
 * Draws the live TV program guide: a header with category chips and details of the focused
 * program, then one horizontal timeline row per channel covering 149 minutes from a
 * half-hour-aligned start. drawStreamDetails works out the window start and the focused program
 * from the LiveTvUiState, stacks the screen's layers, and calls drawChannelSchedule for each
 * channel. drawChannelSchedule turns each program's start and end, in seconds, into an x position
 * and a width using minutePixelScale, then passes them to drawProgramCard. The time labels, cards,
 * dim overlay and "now" marker line up only because they all share minutePixelScale and
 * timelineStartOffset. drawFilterChip draws the category pills.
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.ui4.Medidas.margenHorizontal as ScreenEndPadding
import app.livetv.CoverImage as ChannelLogo
import app.livetv.TimeText as GuideClock
import app.ui4.AnnotatedText
import app.ui4.ThemeColors.surface as CardActive
import app.ui4.ThemeColors.background as CardInactive
import androidx.compose.ui.graphics.Color.Companion.White as ChipTextActive
import app.ui4.Colores.leyenda as ChipTextInactive
import app.ui4.ThemeColors.background as GuideBackground
import app.ui4.Text as LabelText
import app.ui4.ThemeColors.background as OnAccent
import app.ui4.Text
import app.ui4.Paleta.textoApagado as TextDim
import app.ui4.Paleta.textoPrincipal as TextPrimary
import app.ui4.Colores.leyenda as TextSecondary
import app.ui4.Paleta.textoPrincipal as TitleActive
import app.ui4.Colores.leyenda as TitleUpcoming
import app.ui4.ColorUtils.accent as accentColor
import com.dorvivik.core.model.UpstreamLiveStream
import kotlin.math.max
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily.Companion.Monospace as GuideFontFamily

object ProgramGuideUi {

    /**
     * Height in dp of the top band that fades into the guide; the solid background below starts at
     * this same value.
     */
    val streamRowHeight = 220f
    /**
     * X position in dp of minute zero of the timeline. Card positions, half-hour labels, the dim
     * overlay and the now marker all add this value.
     */
    val timelineStartOffset = 186f
    /**
     * Top padding in dp of the channel list and of the dim overlay, so both start at the same
     * height.
     */
    val channelRowSpacing = 250f
    /**
     * Height in dp of each channel row; its Box clips cards to this height.
     */
    val channelHeaderHeight = 46f
    /**
     * Gap in dp taken off each card's width so neighbouring cards do not touch.
     */
    val cardSpacing = 4f
    /**
     * Minimum room in dp left after the now marker before a card's text start is moved there.
     * drawProgramCard also uses this value minus 9 to decide whether to draw text.
     */
    val minCardHeight = 36f
    /**
     * Dp per minute: 30 minutes span 145.25 dp, so one minute is about 4.84 dp and the 149-minute
     * window is about 721.4 dp.
     */
    val minutePixelScale = 145.25f / 30f

    /**
     * Draws one schedule card. Despite their names, width is used as the card's x offset in dp,
     * height as its horizontal extent, and progressHeight as its start padding, which lets text
     * begin after the now marker.
     */
    @Composable
    fun drawProgramCard(
        title: String,
        description: String?,
        width: Float,
        height: Float,
        isSelected: Boolean,
        isCurrent: Boolean,
        progressHeight: Float
    ) {
        // Nothing is drawn for a non-positive extent, for example a program with less than about
        // 50 seconds visible, whose width minus cardSpacing is at or below zero.
        if (height <= 0f) return

        val shape = RoundedCornerShape(6.dp)
        // isCurrent (the focused program) takes priority over isSelected, and only the focused
        // card gets the accent tint and focusGlow.
        val decoration = if (isCurrent) {
            Modifier
                .background(accentColor().copy(alpha = 0.15f), shape)
                .focusGlow(shape)
        } else if (isSelected) {
            Modifier
                .background(CardActive, shape)
                .border(0.5.dp, Color.White.copy(alpha = 0.12f), shape)
        } else {
            Modifier
                .background(CardInactive, shape)
                .border(0.5.dp, Color.White.copy(alpha = 0.07f), shape)
        }

        // The offset moves the card inside the channel row Box, which has no row layout, so every
        // card is placed absolutely from the row's left edge.
        Column(
            modifier = Modifier
                .offset(x = width.dp)
                .width(height.dp)
                .fillMaxHeight()
                .then(decoration)
                .padding(start = progressHeight.dp, top = 7.dp, end = 9.dp, bottom = 7.dp)
        ) {
            // Cards too narrow for their text stay empty
            if (height - progressHeight >= minCardHeight - 9f) {
                // The test needs at least 27 dp after the start padding. A 30-minute card is
                // 141.25 dp wide; with 9 dp padding it leaves 132.25 dp, so text is shown. A
                // 5-minute card is about 20.2 dp wide, leaves about 11.2 dp, and stays empty.
                Text(
                    text = title,
                    color = if (isCurrent) Color.White else if (isSelected) TitleActive else TitleUpcoming,
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // The time-range line is optional; the placeholder card passes null and shows only
                // its title.
                if (description != null) {
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(
                        text = description,
                        color = TextDim,
                        fontSize = 7.5.sp,
                        fontFamily = GuideFontFamily,
                        maxLines = 1
                    )
                }
            }
        }
    }

    /**
     * Draws one channel row: logo and name on the left, then a card for each program that overlaps
     * the 149-minute window. endTime is the current time in seconds, and programStart is only
     * non-null for the focused channel.
     */
    @Composable
    fun drawChannelSchedule(
        stream: UpstreamLiveStream,
        programs: List<EpgProgram>,
        startTime: Long,
        endTime: Long,
        programStart: Long?,
        isCurrent: Boolean
    ) {
        // The guide shows 149 minutes after startTime
        val endLimit = startTime + 8940L
        // A null channel name becomes empty for both the logo and the label.
        val name = stream.name.orEmpty()

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(channelHeaderHeight.dp)
                .clipToBounds()
        ) {
            // The name column starts at 48 dp and is 128 dp wide, so it ends before the timeline
            // begins at 186 dp.
            Row(
                modifier = Modifier
                    .padding(start = 48.dp)
                    .width(128.dp)
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ChannelLogo(stream.streamIcon, name, 30.dp, 4.5.dp, 6.5.sp)

                AnnotatedText(
                    text = AnnotatedString(name),
                    color = TextPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }

            // Overlap test against the window. A program ending exactly at startTime, or starting
            // exactly at endLimit, is dropped.
            val scheduleForStream = programs.filter {
                it.fin > startTime && it.inicio < endLimit
            }
            // With no overlapping programs, one placeholder card spans the whole window.
            if (scheduleForStream.isEmpty()) {
                // 149 × 4.8417 − 4 ≈ 717.4 dp.
                val boxHeight = 149f * minutePixelScale - cardSpacing
                // For example, a current time 20 minutes after startTime gives about 96.8 dp, so
                // progressHeight becomes about 102.8.
                val nowOffset = ((endTime - startTime) / 60f) * minutePixelScale
                // Text starts just after the "now" marker when enough room is left behind it
                var progressHeight = nowOffset + timelineStartOffset - timelineStartOffset + 6f
                // The timelineStartOffset terms above cancel. The padding falls back to 9 when now
                // is before the window, at or past its end, too close to the left edge, or would
                // leave under 36 dp for text.
                if (startTime > endTime || endTime >= endLimit || progressHeight <= 9f ||
                    !(boxHeight - progressHeight >= minCardHeight)
                ) {
                    progressHeight = 9f
                }

                // The placeholder is marked current only on the focused channel, and only when its
                // stored program start is −1.
                drawProgramCard(
                    title = "Sin información de programación",
                    description = null,
                    width = timelineStartOffset,
                    height = boxHeight,
                    isSelected = false,
                    isCurrent = isCurrent && programStart == -1L,
                    progressHeight = progressHeight
                )
            } else {
                for (program in scheduleForStream) {
                    // Clamping to the window makes programs that started earlier or end later
                    // appear cut at the edges.
                    val visibleStart = maxOf(program.inicio, startTime)
                    val visibleEnd = minOf(program.fin, endLimit)

                    // X position: a program starting 30 minutes after startTime lands at 145.25 +
                    // 186 = 331.25 dp.
                    val boxWidth = ((visibleStart - startTime) / 60f) * minutePixelScale +
                            timelineStartOffset

                    // A 60-minute program fully inside the window is 290.5 − 4 = 286.5 dp wide.
                    val boxHeight = ((visibleEnd - visibleStart) / 60f) * minutePixelScale - cardSpacing

                    // Text starts just after the "now" marker when enough room is left behind it
                    var progressHeight = 9f
                    // Only the program airing now gets its text start moved past the marker.
                    if (program.inicio <= endTime && endTime < program.fin) {
                        // Now-marker x relative to this card, plus 6. For a card at 331.25 with
                        // now 45 minutes after startTime, this is 403.875 − 331.25 + 6 ≈ 78.6.
                        val offset = ((endTime - startTime) / 60f) * minutePixelScale +
                                timelineStartOffset - boxWidth + 6f
                        if (offset > 9f && boxHeight - offset >= minCardHeight) {
                            progressHeight = offset
                        }
                    }

                    drawProgramCard(
                        title = program.titulo,
                        description = ProgramUtils.timeRange(program),
                        width = boxWidth,
                        height = boxHeight,
                        isSelected = (program.inicio <= endTime && endTime < program.fin) ||
                                (program.fin <= endTime),
                        isCurrent = programStart != null && program.inicio == programStart,
                        progressHeight = progressHeight
                    )
                }
            }
        }
    }

    /**
     * Builds the whole guide screen from estado and a timestamp in seconds. Later children of the
     * outer Box are drawn over earlier ones, so the dim overlay and now marker sit on top of the
     * channel list.
     */
    @Composable
    fun drawStreamDetails(
        estado: LiveTvUiState,
        timestamp: Long,
        modifier: Modifier = Modifier
    ) {
        val currentStream = estado.nav
        val streamList = estado.canales

        // Timeline starts at the last half-hour boundary
        val startTime = if (currentStream.cursor > 0)
            // A positive cursor can move the start later but never earlier than the boundary. For
            // example, timestamp 6100 gives floorMod 700, so the boundary is 5400.
            max(currentStream.cursor, timestamp - Math.floorMod(timestamp, 1800L))
        else
            timestamp - Math.floorMod(timestamp, 1800L)

        // An out-of-range canal, such as −1, gives a null stream, which leads to an empty name in
        // the details line.
        val stream = streamList.getOrNull(currentStream.canal)
        val schedule = estado.resolveSchedule(stream)
        // Prefers the program whose start was stored in the navigation state, otherwise the one
        // airing at timestamp.
        val program = schedule.firstOrNull { it.inicio == currentStream.programaInicio }
            ?: ProgramUtils.findProgramAt(schedule, timestamp)

        val scheduleListState = rememberLazyListState()
        val chipListState = rememberLazyListState()

        // Both lists have user scrolling disabled, so these effects are their only scrolling. They
        // rerun when the selected index or the list changes, and a negative index is treated as 0.
        LaunchedEffect(currentStream.canal, streamList) {
            scheduleListState.animateScrollToItem(currentStream.canal.coerceAtLeast(0))
        }
        LaunchedEffect(currentStream.categoria, estado.categorias.size) {
            chipListState.animateScrollToItem(currentStream.categoria.coerceAtLeast(0))
        }

        // The details line holds the uppercased channel name, time range and countdown. Blank
        // parts are filtered out before joining, so an empty name leaves no leading separator.
        val detailLines = mutableListOf<String>()
        detailLines.add(stream?.name.orEmpty().uppercase())
        if (program != null) {
            detailLines.add(ProgramUtils.timeRange(program))
            detailLines.add(ProgramUtils.countdownLabel(program, timestamp))
        }

        val details = detailLines.filter { it.isNotBlank() }.joinToString("  ·  ")

        Box(
            modifier = modifier.fillMaxSize()
        ) {
            // Opaque for the top 40% of the band, then fading to transparent by 85%, so content
            // behind shows through at the bottom.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(streamRowHeight.dp)
                    .background(
                        Brush.verticalGradient(
                            0f to GuideBackground,
                            0.4f to GuideBackground,
                            0.62f to GuideBackground.copy(alpha = 0.5f),
                            0.85f to GuideBackground.copy(alpha = 0f)
                        )
                    )
            )
            // A solid background from streamRowHeight down, behind the timeline area.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = streamRowHeight.dp)
                    .background(GuideBackground)
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 48.dp, top = 32.dp, end = ScreenEndPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "GUÍA",
                    color = accentColor(),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = GuideFontFamily,
                    letterSpacing = 0.28.em
                )
                Spacer(modifier = Modifier.width(10.dp))
                GuideClock(timestamp * 1000, Modifier, accentColor())
                Spacer(modifier = Modifier.width(HeaderClockSpacing))

                Box(modifier = Modifier.weight(1f)) {
                    // The fade mask applies only while more chips lie to the right. Offscreen
                    // compositing makes DstIn keep the row's own pixels through the first 85% and
                    // fade them to transparent at the right edge, without cutting into layers
                    // behind.
                    LazyRow(
                        modifier = if (!chipListState.canScrollForward) Modifier else Modifier
                            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                            .drawWithContent {
                                drawContent()
                                drawRect(
                                    brush = Brush.horizontalGradient(
                                        0.85f to Color.Black,
                                        1f to Color.Transparent
                                    ),
                                    blendMode = BlendMode.DstIn
                                )
                            },
                        state = chipListState,
                        contentPadding = PaddingValues(
                            start = ChipRowStartPadding,
                            top = 2.dp,
                            end = ChipRowEndPadding,
                            bottom = 2.dp
                        ),
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        userScrollEnabled = false
                    ) {
                        // The chip matching the navigation category is selected; isFocused is
                        // always false here.
                        itemsIndexed(estado.categorias) { index, category ->
                            drawFilterChip(
                                text = category.nombre,
                                isSelected = index == currentStream.categoria,
                                isFocused = false
                            )
                        }
                    }
                }
            }

            Column(
                modifier = Modifier
                    .padding(start = 48.dp, top = 80.dp)
                    .width(550.dp)
            ) {
                // Single line, with the end cut by an ellipsis when the joined details are too
                // long.
                Text(
                    text = details,
                    color = accentColor(),
                    fontSize = 9.5.sp,
                    fontFamily = GuideFontFamily,
                    letterSpacing = 0.08.em,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = program?.titulo ?: "Sin información de programación",
                    color = if (program != null) Color.White else TextDim,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.01).em,
                    lineHeight = 29.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // The program description goes through parseCategories; with no program, null is
                // passed, and the text is shown only when the result is non-null.
                val description = ProgramUtils.parseCategories(program?.descripcion)
                if (description != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = description,
                        color = TextSecondary,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }

            // Half-hour labels above the timeline
            for (i in 0 until 6) {
                // Label i is at startTime + i × 30 minutes and x = 145.25 × i + 186. For example,
                // i = 2 is at 476.5 dp; the last one, i = 5, marks 150 minutes at 912.25 dp.
                Text(
                    text = ProgramUtils.formatTimeSystemZone(i * 1800L + startTime),
                    modifier = Modifier.offset(
                        x = (minutePixelScale * 30f * i + timelineStartOffset).dp,
                        y = 226.dp
                    ),
                    color = TextDim,
                    fontSize = 8.5.sp,
                    fontFamily = GuideFontFamily
                )
            }

            // Row index matches the index into canales, which is how scheduleListState scrolls the
            // focused channel into view.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = channelRowSpacing.dp, bottom = 12.dp),
                state = scheduleListState,
                verticalArrangement = Arrangement.spacedBy(5.dp),
                userScrollEnabled = false
            ) {
                // Each row gets the current timestamp as endTime, and only the focused row
                // receives programaInicio.
                itemsIndexed(streamList) { index, channel ->
                    drawChannelSchedule(
                        stream = channel,
                        programs = estado.resolveSchedule(channel),
                        startTime = startTime,
                        endTime = timestamp,
                        programStart = if (index == currentStream.canal) currentStream.programaInicio else null,
                        isCurrent = index == currentStream.canal
                    )
                }
            }

            // For example, 20 minutes after startTime this gives about 96.8 + 186 ≈ 282.8 dp.
            val nowX = ((timestamp - startTime) / 60f) * minutePixelScale + timelineStartOffset
            // The marker appears only while now is inside the window; when a cursor pushes
            // startTime past now, nothing is drawn. The overlay width is nowX − 186, which is zero
            // exactly at startTime.
            if (startTime <= timestamp && timestamp < startTime + 8940L) {
                // Dims the part of the timeline that already passed
                Box(
                    modifier = Modifier
                        .padding(top = channelRowSpacing.dp)
                        .offset(x = timelineStartOffset.dp)
                        .width((nowX - timelineStartOffset).dp)
                        .fillMaxHeight()
                        .background(GuideBackground.copy(alpha = 0.42f))
                )
                // A 1 dp accent line with an accent glow, starting at y = 243, below the half-hour
                // labels placed at y = 226.
                Box(
                    modifier = Modifier
                        .offset(x = nowX.dp, y = 243.dp)
                        .width(1.dp)
                        .fillMaxHeight()
                        .shadow(elevation = 5.dp, ambientColor = accentColor(), spotColor = accentColor())
                        .background(accentColor())
                )
                // The tag begins 15 dp left of the line, at the same y as its top.
                Text(
                    text = "AHORA",
                    modifier = Modifier
                        .offset(x = (nowX - 15f).dp, y = 243.dp)
                        .background(accentColor(), RoundedCornerShape(3.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                    color = OnAccent,
                    fontSize = 6.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = GuideFontFamily
                )
            }
        }
    }

    /**
     * Draws one category pill. Focus takes priority over selection, and the 80% background is
     * always drawn under whichever decoration applies.
     */
    @Composable
    fun drawFilterChip(
        text: String,
        isSelected: Boolean,
        isFocused: Boolean
    ) {
        val shape = RoundedCornerShape(12.dp)
        val decoration = if (isFocused) {
            Modifier
                .background(accentColor().copy(alpha = 0.16f), shape)
                .focusGlow(shape)
        } else if (isSelected) {
            Modifier
                .background(accentColor().copy(alpha = 0.16f), shape)
                .border(0.75.dp, accentColor().copy(alpha = 0.5f), shape)
        } else {
            Modifier.border(0.75.dp, Color.White.copy(alpha = 0.14f), shape)
        }

        Box(
            modifier = Modifier
                .heightIn(min = 24.dp)
                .background(GuideBackground.copy(alpha = 0.8f), shape)
                .then(decoration)
                .padding(horizontal = 11.dp),
            contentAlignment = Alignment.Center
        ) {
            // Text colour and weight depend only on isSelected; a focused but unselected chip
            // keeps the inactive text style.
            LabelText(
                text = text,
                color = if (isSelected) ChipTextActive else ChipTextInactive,
                fontSize = 10.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium
            )
        }
    }
}
