package app.catalog

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.classification.CoverMarks as CardStatus
import app.classification.MarkUtils.statusOf as cardStatus
import app.classification.MarkUtils.categoryOf as normalizeType
import app.ui4.LocalMarcasConfig as LocalMarkManager
import app.ui4.ThemeColors
import app.ui4.MarkedPoster as drawStatusCard
import coil.compose.AsyncImage
import java.time.LocalTime
import java.util.Locale
import app.catalog.RowBuilder.formatCount
import kotlinx.coroutines.delay
import app.ui4.ColorUtils

/**
 * Default card size keeps a 2:3 poster: 75 × 1.5 = 112.5 dp. drawSeeAllRow uses the same values,
 * so the tile lines up with the posters.
 */
val cardWidth = 75.dp
val cardHeight = 112.5.dp

/** Cabecera del catálogo: datos de la fila «ver todos» o del título seleccionado. */
@Composable
fun drawCatalogHeader(cabecera: CatalogHeader, tagline: String, modifier: Modifier) {
  val d = cabecera.detalle
  val row = cabecera.verTodos
  val item = cabecera.ficha
  // The fixed 430 dp width bounds where the two-line title and synopsis get ellipsized.
  Column(modifier.width(430.dp), horizontalAlignment = Alignment.Start) {
    // verTodos is checked first, so it wins when both it and ficha are set. With neither set, the
    // column stays empty.
    when {
      row != null -> {
        Text(
            row.title,
            color = Color.White,
            fontSize = 30.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 31.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        Spacer(Modifier.height(9.dp))
        // The count comes from the number of ids in the row, not from a separate total.
        Text(
            formatCount(row.ids.size) + " títulos",
            color = colorNeutral,
            fontSize = 11.5.sp,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "OK VER TODOS",
            color = colorCoolMuted,
            fontSize = 7.sp,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 1.sp,
        )
      }
      item != null -> {
        // The logo is passed only when detalle belongs to this item. Otherwise it is null and
        // drawSectionTitle shows the text title.
        drawSectionTitle(
            item.name,
            d?.takeIf { it.id == item.id }?.logo,
        )
        // La nota textual (con coma decimal) tiene prioridad; si no, la puntuación sobre 5 se duplica.
        val nota =
            (item.rating?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it > 0.0 }
                    ?: item.rating5?.takeIf { it > 0.0 }?.let { it * 2 })
                ?.let { "★ " + "%.1f".format(Locale.US, it.coerceAtMost(10.0)).replace('.', ',') }
        // Chips come in this order: a four-character year, the first genre, then the duration. For
        // example, 5400 s gives 90 min, shown as "1 h 30 min". 3600 s gives "1 h" and 2700 s gives
        // "45 min". Under 60 s or null adds nothing.
        val datos = buildList {
          item.year?.takeIf { it.length == 4 }?.let { add(it) }
          item.genres.firstOrNull()?.let { add(it) }
          ((item.durationSecs ?: 0) / 60).takeIf { it > 0 }?.let { m ->
            add(
                when {
                  // m / 60 == 0 means under an hour, so m % 60 equals m here.
                  m / 60 == 0 -> "${m % 60} min"
                  m % 60 == 0 -> "${m / 60} h"
                  else -> "${m / 60} h ${m % 60} min"
                }
            )
          }
        }
        // nota is null when neither rating gives a positive number. Examples: rating "7,5" gives
        // "★ 7,5", and rating5 4.6 is doubled to "★ 9,2". Anything above 10 is capped at "★ 10,0".
        // With no nota and no datos, the chip row and its spacer are skipped.
        if (nota != null || datos.isNotEmpty()) {
          Spacer(Modifier.height(9.dp))
          Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            nota?.let {
              // The rating chip uses a single accent color at 12% alpha for the fill and 35% for
              // the border, unlike the theme-colored data chips below.
              val color = ui.Accent.AMBAR.color
              drawInfoLabel(it, color, color.copy(alpha = 0.12f), color.copy(alpha = 0.35f))
            }
            datos.forEach {
              drawInfoLabel(
                  it,
                  ColorUtils.accent(),
                  ThemeColors.primaryColor.copy(alpha = 0.07f),
                  ThemeColors.primaryColor.copy(alpha = 0.22f),
              )
            }
          }
        }
        /** Sinopsis: 11.5sp; línea de acción en cool_muted 7sp. */
        val synopsis = d?.takeIf { it.id == item.id }?.synopsis.orEmpty()
        // The synopsis is empty until a matching detalle arrives. minLines = 2 reserves both
        // lines, so the header does not change height when the text loads.
        Spacer(Modifier.height(8.dp))
        Text(
            synopsis,
            color = colorNeutral,
            fontSize = 11.5.sp,
            lineHeight = 17.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            tagline,
            color = colorCoolMuted,
            fontSize = 7.sp,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 1.sp,
        )
      }
    }
  }
}

/** Funda poster 2:3 + nombre (cool 8.5sp; con foco → blanco Bold). */
@Composable
fun drawItemCard(
    item: CatalogItem,
    showCurrentProgress: Boolean,
    focused: Boolean,
    width: Dp = cardWidth,
    height: Dp = cardHeight,
    showProgress: Boolean,
) {
  // When no marks value is provided, a newly built MarksState is used, so cards still render.
  val marks = LocalMarkManager.current ?: app.classification.MarksState()
  // With showProgress false the status comes straight from cardStatus. With it true, a series can
  // also be flagged as new.
  val status =
      if (showProgress) {
        val changedAt = item.cambiadaEn
        var current = cardStatus(marks, item.contentType, item.id)
        // Una serie cambiada después de la última sincronización y de la última visita se marca como novedad.
        if (!current.isNew && normalizeType(item.contentType) == "series") {
          val seenAt = marks.seenChanges[app.classification.MarkUtils.buildKey(item.id, item.contentType)]
          // A series is flagged only if changedAt is after changesSince and after its last seen
          // change. Example: changedAt 10, changesSince 5, seenAt 8 flags it, while seenAt 12 does
          // not. A null changedAt never flags. The rebuilt status keeps heart and progress and
          // passes true and false for the two middle fields.
          if (changedAt != null && changedAt > marks.changesSince && (seenAt == null || changedAt > seenAt)) {
            current = CardStatus(current.heart, true, false, current.progress)
          }
        }
        current
      } else {
        cardStatus(marks, item.contentType, item.id)
      }
  val shape = RoundedCornerShape(6.dp)
  Column(Modifier.width(width)) {
    // drawWithContent comes before clip, so the 1.5 dp outline is not cut by the rounded clip. The
    // outline follows showCurrentProgress, not focused.
    Box(
        Modifier.width(width)
            .height(height)
            .drawWithContent {
              drawContent()
              if (showCurrentProgress) {
                drawRoundRect(
                    Color.White,
                    cornerRadius = CornerRadius(6.dp.toPx()),
                    style = Stroke(1.5.dp.toPx()),
                )
              }
            }
            .clip(shape)
            .background(Brush.linearGradient(listOf(Color(0xFF2A3632), Color(0xFF151C19))), shape)
            .border(0.5.dp, Color.White.copy(alpha = 0.08f), shape),
        contentAlignment = Alignment.Center,
    ) {
      // The poster, its placeholder and the marks are all drawn by drawStatusCard from the
      // computed status.
      drawStatusCard(item.posterUrl, item.name, item.contentType, item.id, Modifier.fillMaxSize(), status)
    }
    Spacer(Modifier.height(5.dp))
    // A non-blank watchLabel is appended after " · ", with any '·' inside it turned into a space
    // so only one separator shows. For example, "Serie" with "T1·E2" becomes "Serie · T1 E2".
    Text(
        text =
            if (!item.watchLabel.isBlank()) item.name + " · " + item.watchLabel.replace('·', ' ')
            else item.name,
        color = if (!focused) colorCool else Color.White,
        fontSize = 8.5.sp,
        fontWeight = if (focused) FontWeight.Bold else FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
  }
}

/** Tarjeta «Ver todos». */
@Composable
fun drawSeeAllRow(total: Int, focused: Boolean) {
  Column(Modifier.width(cardWidth)) {
    // The tile matches the default poster size, and its white outline appears only when focused.
    Box(
        Modifier.width(cardWidth)
            .height(cardHeight)
            .drawWithContent {
              drawContent()
              if (focused) {
                drawRoundRect(
                    Color.White,
                    cornerRadius = CornerRadius(6.dp.toPx()),
                    style = Stroke(1.5.dp.toPx()),
                )
              }
            }
            .clip(RoundedCornerShape(6.dp))
            .background(ThemeColors.primaryColor.copy(alpha = 0.05f))
            .drawBehind { drawRect(Color.White.copy(alpha = 0.1f), style = Stroke(1.dp.toPx())) },
        contentAlignment = Alignment.Center,
    ) {
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Draws a 2×2 grid of squares. With a 15 dp width and a 2 dp gap, each cell is 6.5 dp and
        // the second column starts at 8.5 dp, computed in pixels at draw time.
        Canvas(Modifier.size(15.dp)) {
          val gap = 2.dp.toPx()
          val cell = (size.width - gap) / 2
          for (line in 0..1) {
            for (col in 0..1) {
              drawRect(
                  Color(0xFFE4FFF0),
                  topLeft = Offset(col * (cell + gap), line * (cell + gap)),
                  size = Size(cell, cell),
              )
            }
          }
        }
        Spacer(Modifier.height(5.dp))
        Text("Ver todos", color = Color(0xFFE4FFF0), fontSize = 9.5.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(2.dp))
        // Shows the same formatCount text the header uses, without the "títulos" suffix.
        Text(
            formatCount(total),
            color = colorWarm,
            fontSize = 7.sp,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.7.sp,
        )
      }
    }
  }
}

/** Etiqueta de datos de la info. */
@Composable
fun drawInfoLabel(text: String, color: Color, backgroundColor: Color, borderColor: Color) {
  // Background and border share one rounded shape, and the padding comes after them so the fill
  // covers the padded area.
  val shape = RoundedCornerShape(4.dp)
  Text(
      text = text,
      modifier =
          Modifier.background(backgroundColor, shape)
              .border(0.5.dp, borderColor, shape)
              .padding(horizontal = 6.dp, vertical = 3.dp),
      color = color,
      fontSize = 9.sp,
      fontWeight = FontWeight.SemiBold,
      fontFamily = FontFamily.SansSerif,
      maxLines = 1,
  )
}

@Composable
fun drawCoverImage(detail: DetailHeader?, height: Dp = 310.dp) {
  // The box height is fixed, so the layout stays stable when detail is null and nothing is drawn.
  Box(Modifier.fillMaxWidth().height(height)) {
    // Crossfade is keyed on the (cover, background) pair, so a 300 ms fade runs whenever either
    // value changes. The second value is used as contentDescription.
    Crossfade(
        targetState = detail?.let { it.cover to it.background },
        animationSpec = tween(300),
        label = "fondoCatalogo",
    ) { images ->
      if (images != null) {
        AsyncImage(
            model = images.first,
            contentDescription = images.second,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
      }
    }
  }
}

@Composable
fun drawClock(modifier: Modifier = Modifier) {
  // The remembered state survives recomposition. Only the effect below writes to it.
  val now = remember { mutableStateOf(LocalTime.now()) }
  // With a Unit key the loop starts once and runs while the composable stays composed. Leaving
  // composition cancels the coroutine during delay.
  LaunchedEffect(Unit) {
    while (true) {
      now.value = LocalTime.now()
      delay(1_000L)
    }
  }
  // Ticking every second means a minute change shows at most about a second late. LocalTime hours
  // run from 0 to 23, so 9:05 shows as "09:05".
  val time =
      java.lang.String.format("%02d:%02d", now.value.hour, now.value.minute)
  Text(
      text = time,
      modifier = modifier,
      color = ThemeColors.primaryColor,
      fontSize = 10.sp,
      fontWeight = FontWeight.Bold,
      fontFamily = FontFamily.SansSerif,
  )
}

@Composable
fun drawSectionTitle(titulo: String, logoUrl: String?) {
  // Both flags are keyed on logoUrl, so a new URL resets them and the title shows again until the
  // new logo loads.
  var logoVisible by remember(logoUrl) { mutableStateOf(false) }

  var logoError by remember(logoUrl) { mutableStateOf(false) }
  Box(Modifier.heightIn(min = 30.dp)) {
    // El título solo se oculta cuando el logo ya se ha cargado.
    if (logoUrl.isNullOrBlank() || logoError || !logoVisible) {
      Text(
          titulo,
          color = Color.White,
          fontSize = 30.sp,
          fontWeight = FontWeight.Normal,
          lineHeight = 31.sp,
          overflow = TextOverflow.Ellipsis,
          maxLines = 2,
      )
    }

    // The image is composed while the title is still visible so it can load. After an error it is
    // removed and the title stays.
    if (!logoUrl.isNullOrBlank() && !logoError) {
      AsyncImage(
          model = logoUrl,
          contentDescription = titulo,
          modifier = Modifier.heightIn(max = 46.dp).widthIn(max = 280.dp),
          onSuccess = { logoVisible = true },
          onError = { logoError = true },
          alignment = Alignment.CenterStart,
          contentScale = ContentScale.Fit,
      )
    }
  }
}
