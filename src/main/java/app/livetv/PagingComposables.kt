/*
 * Provides Compose pieces for a paged list: a pill-shaped progress bar, a square cover that falls
 * back to the item's name, and two suspend helpers that scroll a LazyListState. prefetchPages
 * calls ensurePageLoaded, waits one frame so layoutInfo reflects the scroll, then checks again
 * whether the item is fully visible. Both helpers treat viewportEndOffset minus
 * afterContentPadding as the bottom edge of the usable area.
 */
package app.livetv

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastCoerceIn
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.transition.Transition
import app.ui4.Text as AppText
import app.ui4.ThemeColors.surface as CoverBackgroundColor
import app.ui4.ThemeColors.muted as CoverTextColor
import app.ui4.ColorUtils.accent as accentColor

val AppFontFamily: FontFamily = FontFamily.SansSerif

fun Modifier.border(shape: Shape): Modifier =
  border(1.5.dp, accentColor(), shape)

@Composable
internal fun ProgressBar(
  progress: Float,
  height: Dp,
  modifier: Modifier,
  strokeFraction: Float = 0.13f,
) {
  // Half the height as corner radius gives the track and fill fully rounded ends.
  val radius = RoundedCornerShape(height / 2)
  Box(
    modifier
      .height(height)
      .clip(radius)
      .background(Color.White.copy(alpha = strokeFraction), radius),
  ) {
    // fillMaxWidth takes a fraction in 0..1, so out-of-range progress is clamped first; 1.3 draws
    // a full bar and -0.2 draws nothing.
    val clamped = progress.fastCoerceIn(0f, 1f)
    Box(
      Modifier.fillMaxHeight().fillMaxWidth(clamped).background(accentColor(), radius),
    )
  }
}

@Composable
internal fun CoverImage(
  url: String?,
  name: String,
  height: Dp,
  corner: Dp,
  fontSize: TextUnit,
  modifier: Modifier = Modifier,
) {
  // Set once the image fails, so the name is shown instead
  var loaded = remember(url) { mutableStateOf(false) }
  val shape = RoundedCornerShape(corner)
  var shapeMod = modifier
    .size(height)
    .clip(shape)
    .background(CoverBackgroundColor, shape)
    .border(0.5.dp, Color.White.copy(alpha = 0.08f), shape)
  Box(shapeMod, contentAlignment = Alignment.Center) {
    // Remembering the flag per url resets it when the url changes, so a new url gets a fresh load
    // attempt.
    if (url.isNullOrBlank() || loaded.value) {
      AppText(
        name,
        modifier = Modifier.padding(4.dp),
        color = CoverTextColor,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = fontSize * 1.1f,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 2,
      )
    } else {
      var ctx = LocalContext.current
      var req = ImageRequest.Builder(ctx)
      req.data(url)
      // Requests the image at the 80% of the box left after padding, in pixels, with a floor of
      // 48; 56 dp at density 2.0 gives 0.8 × 56 × 2 = 89.6, so 89 px.
      var px = (0.8f * height.value * LocalDensity.current.density).toInt().coerceAtLeast(48)
      req.size(px, px)
      req.memoryCachePolicy(CachePolicy.ENABLED)
      req.diskCachePolicy(CachePolicy.ENABLED)
      req.transitionFactory(Transition.Factory.NONE)
      // Padding of 10% on each side leaves the 80% area the request was sized for.
      AsyncImage(
        model = req.build(),
        contentDescription = name,
        modifier = Modifier.fillMaxSize().padding(height * 0.1f),
        onState = { if (it is AsyncImagePainter.State.Error) loaded.value = true },
        contentScale = ContentScale.Fit,
      )
    }
  }
}

// Scrolls so that the item at pageIndex becomes fully visible; when it lies below
// the viewport it ends up aligned with the bottom edge.
internal suspend fun ensurePageLoaded(src: LazyListState, pageIndex: Int) {
  if (pageIndex < 0) return
  var pg = src.layoutInfo
  if (pageIndex >= pg.totalItemsCount) return
  var items = pg.visibleItemsInfo
  // Bottom limit used by every visibility check; an item counts as fully visible only if its end
  // is at or above this.
  var total = pg.viewportEndOffset - pg.afterContentPadding
  var page: LazyListItemInfo? = items.firstOrNull { it.index == pageIndex }
  if (
    page != null &&
      page.offset >= 0 &&
      page.offset + page.size <= total
  ) {
    return
  }
  // An item above the viewport, either partly cut off at the top or before the first visible
  // index, is scrolled to the top edge.
  if (
    if (page != null) page.offset < 0
    else pageIndex < src.firstVisibleItemIndex
  ) {
    src.scrollToItem(pageIndex)
    return
  }
  // If all visible items share one size, the target position can be computed directly. Otherwise,
  // including when nothing is visible, a second scroll is needed.
  var sizes = items.map { it.size }.distinct()
  if (sizes.size == 1) {
    val itemSize = sizes.first()
    val spacing = pg.mainAxisItemSpacing
    // Counts how many items fit in the viewport. For total 1000, size 200 and spacing 20: (20 +
    // 1000) / (220) = 4, so start is pageIndex − 3 and the target is the fourth item.
    val count = ((spacing + total) / (itemSize + spacing)).coerceAtLeast(1)
    val start = (pageIndex - count + 1).coerceAtLeast(0)
    src.scrollToItem(start)
  } else {
    src.scrollToItem(pageIndex)
    // If the item is still not laid out after the jump, the function stops without the adjustment.
    val loadedPage = src.layoutInfo.visibleItemsInfo.find { it.index == pageIndex } ?: return
    val rest = total - (loadedPage.offset + loadedPage.size)
    if (rest > 0) {
      // A negative scroll moves content down by the gap below the item, so its bottom meets the
      // usable edge.
      src.scroll(MutatePriority.Default) { scrollBy(-rest.toFloat()) }
    }
  }
}

// Repeats the scroll, one frame apart, until the item is fully visible or the attempts run out.
internal suspend fun prefetchPages(src: LazyListState, startIndex: Int) {
  if (startIndex < 0) return
  val limit = 20

  repeat(limit) {
    ensurePageLoaded(src, startIndex)
    // Suspends until the next frame so the following layoutInfo read sees the result of the
    // scroll.
    withFrameNanos { }
    val pg = src.layoutInfo
    val total = pg.viewportEndOffset - pg.afterContentPadding
    val page = pg.visibleItemsInfo.find { it.index == startIndex }
    if (page != null && page.offset >= 0 && page.offset + page.size <= total) return
  }
}
