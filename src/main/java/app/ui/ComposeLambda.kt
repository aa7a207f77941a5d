/*
 * Implements one three-argument function whose body is chosen by an integer kind, with the values
 * it closes over held in one captured field. Depending on kind, invoke adds a navigation argument
 * to a route, forwards an error to a handler, releases a coroutine mutex or semaphore, or draws
 * Compose content. For the Compose kinds, invoke receives a layout scope, the Composer and the
 * change flags, and passes all three to a composable lambda it builds around the captured value.
 * Each kind casts captured and the arguments to its own expected types, so kind and captured must
 * be set up to match.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.navigation.CollectionNavType
import androidx.navigation.NavType
import androidx.tv.material3.Text
import app.catalog.CatalogColors
import app.catalog.CatalogFonts
import app.changelog.AppVersion
import app.changelog.ReleaseHistory
import app.livetv.ReconnectionState
import app.theme.AccentColors
import app.theme.CardColors
import app.theme.LiveTvColors
import app.theme.LiveTvDimens
import app.theme.LiveTvTypography
import app.update.UpdateNotes
import kotlinx.coroutines.sync.MutexImpl
import kotlinx.coroutines.sync.SemaphoreImpl

/**
 * Lambda body selected by [kind]; [captured] holds the values the lambda closes over.
 */
class ComposeLambda(
    val captured: Any?,
    val kind: Int,
) : (Any?, Any?, Any?) -> Unit {

    /**
     * Creates a kind 5 instance with the mutex as captured, so a later invoke releases that mutex;
     * the continuation parameter is not stored.
     */
    constructor(mutex: MutexImpl, continuation: MutexImpl.CancellableContinuationWithOwner) : this(mutex, 5)

    // Composable lambdas are called with the Composer and the change flags as trailing arguments.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o1: Any?, o2: Any?, o3: Any?) {
        // Each branch casts captured and o1 to o3 without checks, so a kind paired with the wrong
        // captured type throws ClassCastException when invoked.
        when (kind) {
            0 -> {

                val builder = captured as RouteBuilder
                val index = o1 as Int
                val argumentName = o2 as String
                val type = o3 as NavType<*>
                // An argument goes in the path only when its type is not a collection type and the
                // serializer marks its element at index as required; every other argument becomes
                // a query parameter.
                val argumentKind = if (type !is CollectionNavType<*> &&
                    !builder.serializer.descriptor.isElementOptional(index)
                ) {
                    ArgumentKind.PATH
                } else {
                    ArgumentKind.QUERY
                }
                when (argumentKind) {
                    ArgumentKind.PATH -> {
                        // For example, route "detail" with required argument "id" becomes
                        // "detail/{id}", so path segments follow the order in which arguments
                        // arrive.
                        builder.route = "${builder.route}/{$argumentName}"
                    }

                    ArgumentKind.QUERY -> {
                        // Optional or collection arguments pass the name and a "{name}"
                        // placeholder to builder.add instead of changing the route string.
                        builder.add(argumentName, "{$argumentName}")
                    }

                }

            }

            1 -> {

                // Forwards the thrown value in o1 to the captured handler unchanged.
                val onError = captured as (Throwable) -> Unit
                val e = o1 as Throwable
                onError(e)

            }

            2 -> {

                val episodes = captured as List<*>
                // Shows the episode count, using the singular form only when the list has exactly
                // one item; an empty list reads "0 EPISODIOS".
                val content: @Composable LazyItemScope.() -> Unit = {
                    val size = episodes.size
                    Text(
                        text = if (size == 1) "1 EPISODIO" else "$size EPISODIOS",
                        modifier = Modifier.padding(start = 6.dp),
                        color = CatalogColors.highlight,
                        fontSize = 8.5.sp,
                        fontFamily = CatalogFonts.display,
                        letterSpacing = 0.12.em,
                    )
                }
                (content as (LazyItemScope, Composer, Int) -> Unit)(o1 as LazyItemScope, o2 as Composer, o3 as Int)

            }

            3 -> {

                val state = captured as ReconnectionState
                val content: @Composable AnimatedVisibilityScope.() -> Unit = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 192.dp, end = 192.dp, bottom = LiveTvDimens.bottomInset + 16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // INSISTIENDO shows two lines, a status line and a hint for retrying or
                        // changing channel; any other state shows only the short reconnecting
                        // line.
                        if (state == ReconnectionState.INSISTIENDO) {
                            Text(
                                text = "El servicio de contenidos no responde \u00b7 Reintentando",
                                color = Color.White.copy(alpha = 0.6f),
                                fontSize = 12.sp,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "Pulsa OK para reintentar ahora \u00b7 \u25b2 \u25bc para cambiar de canal",
                                color = LiveTvColors.hint,
                                style = LiveTvTypography.label.copy(fontSize = 10.sp, letterSpacing = 1.sp),
                            )
                        } else {
                            Text(
                                text = "Reconectando\u2026",
                                color = Color.White.copy(alpha = 0.6f),
                                fontSize = 12.sp,
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // Drives a value from 0 to 1 over 2000 ms at constant speed and then jumps
                        // back to 0, so the bar loops in one direction.
                        val sweep = rememberInfiniteTransition(label = "reconexion").animateFloat(
                            initialValue = 0f,
                            targetValue = 1f,
                            animationSpec = infiniteRepeatable(
                                tween(durationMillis = 2000, easing = LinearEasing),
                                RepeatMode.Restart,
                            ),
                            label = "barrido",
                        )
                        // The track is 40% of the available width and clipped to its rounded
                        // shape, so any part of the moving bar outside the track is hidden.
                        Box(
                            Modifier
                                .fillMaxWidth(0.4f)
                                .height(4.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(Color.White.copy(alpha = 0.1f))
                        ) {
                            // Moving bar that sweeps across the track
                            Box(
                                Modifier
                                    .fillMaxWidth(0.3f)
                                    .fillMaxHeight()
                                    .graphicsLayer {
                                        // Here size.width is the bar's own width, which is 0.3 of
                                        // the track, so the track is width / 0.3. With a 300 dp
                                        // track the bar is 90 dp: at 0 it sits at -90 and is
                                        // hidden to the left, at 0.5 at 105, and at 1 at 300, just
                                        // past the right end. The bar crosses the whole track plus
                                        // its own width once per cycle.
                                        translationX = size.width * (sweep.value * (1f / 0.3f + 1f) - 1f)
                                    }
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(AccentColors.primary)
                            )
                        }
                    }
                }
                (content as (AnimatedVisibilityScope, Composer, Int) -> Unit)(
                    o1 as AnimatedVisibilityScope,
                    o2 as Composer,
                    o3 as Int,
                )

            }

            4 -> {

                val release = captured as AppVersion
                val content: @Composable ColumnScope.() -> Unit = {
                    Spacer(Modifier.height(15.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                        // Turns each shown index into an Int and looks it up in changes; getOrNull
                        // drops indexes that are out of range, so bad indexes are skipped and do
                        // not throw.
                        val lines = release.shownIndexes
                            .mapNotNull { release.changes.getOrNull(it.toInt()) }
                            .map { ReleaseHistory.describe(it.title, it.description) }
                        // index counts only the lines left after filtering, so the first item that
                        // is actually shown gets the highlighted dot.
                        lines.forEachIndexed { index, line ->
                            Row {
                                Box(
                                    Modifier
                                        .padding(top = 6.dp)
                                        .size(5.dp)
                                        .clip(CircleShape)
                                        .background(
                                            if (index == 0) {
                                                // The first line's dot uses the full accent color.
                                                AccentColors.primary
                                            } else {
                                                // Later dots use the same accent at half opacity, so
                                                // the first change stands out.
                                                AccentColors.primary.copy(alpha = 0.5f)
                                            }
                                        )
                                )
                                Spacer(Modifier.width(10.dp))
                                Column {
                                    Text(
                                        text = line.title,
                                        color = Color.White,
                                        fontSize = 12.5.sp,
                                        fontWeight = FontWeight.Medium,
                                    )
                                    val detail = line.detail
                                    // When detail is null, both the 2 dp spacer and the second
                                    // text are left out, so the entry takes a single line.
                                    if (detail != null) {
                                        Spacer(Modifier.height(2.dp))
                                        Text(
                                            text = detail,
                                            color = CardColors.secondaryText,
                                            fontSize = 10.5.sp,
                                            lineHeight = 15.5.sp,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                (content as (ColumnScope, Composer, Int) -> Unit)(o1 as ColumnScope, o2 as Composer, o3 as Int)

            }

            5 -> {

                val mutex = captured as MutexImpl
                // Clears the stored owner first and then unlocks without naming an owner.
                mutex.owner.value = null
                mutex.unlock(null)

            }

            6 -> {

                val semaphore = captured as SemaphoreImpl
                // Releases one permit on the captured semaphore.
                semaphore.release()

            }

            else -> {

                // Any kind not matched above, including negative values and values above 6, treats
                // captured as the update notes text and draws it inside the given column scope.
                val notes = captured as String
                val content: @Composable ColumnScope.() -> Unit = {
                    UpdateNotes(notes)
                }
                (content as (ColumnScope, Composer, Int) -> Unit)(o1 as ColumnScope, o2 as Composer, o3 as Int)

            }

        }
    }

}
