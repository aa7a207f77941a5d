/*
 * Packs many unrelated one-argument callbacks into a single function type. Each instance fixes a
 * caseIndex when it is created, and every invoke casts the untyped argument to the type that case
 * expects, then runs that case's body. The cases forward to HomeViewModel or PlayerViewModel
 * helpers, set focus properties, draw small vector icons into a DrawScope, build a subtitle view,
 * resolve a poster image source, or format a dependency label. The caller must pass exactly the
 * type its case casts to, or the cast throws ClassCastException.
 */
package app.home.state

import android.content.Context
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.media3.common.Tracks
import androidx.media3.ui.SubtitleView
import app.compose.core.FocusPropertiesScope
import app.account.ui.Dependency
import app.theme.ThemeColors
import app.ui4.ColorUtils
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.feature.home.HomeViewModel
import com.dorvivik.feature.player.PlayerViewModel
import image.ImageKit
import media.MediaRef

class HomeLambda(val caseIndex: Int): (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Any index outside 0 to 28 falls to the else branch. The result type depends on the case:
        // focus and drawing cases yield Unit, case 23 yields a new view, and the rest yield
        // whatever the forwarded call returns.
        return when (caseIndex) {
            // Cases 0 to 12 return the HomeViewModel result unchanged. Case 6 takes an Int; the
            // other cases take a state or a cache entity.
            0 -> HomeViewModel.selectSlotX(p1 as HomeUiState);
            1 -> HomeViewModel.portadaDe(p1 as HomeUiState);
            2 -> HomeViewModel.pendingStartItem(p1 as HomeUiState);
            3 -> HomeViewModel.selectSlotA(p1 as HomeUiState);
            4 -> HomeViewModel.matchesPortadaType(p1 as SeriesCacheEntity);
            5 -> HomeViewModel.tienePortada(p1 as VodCacheEntity);
            6 -> HomeViewModel.matchesContinueWatching(p1 as Int);
            7 -> HomeViewModel.matchesRandomSuggestion(p1 as VodCacheEntity);
            8 -> HomeViewModel.isSeriesSuggestable(p1 as SeriesCacheEntity);
            9 -> HomeViewModel.isVodCoverCandidate(p1 as VodCacheEntity);
            10 -> HomeViewModel.isSeriesCoverChangeable(p1 as SeriesCacheEntity);
            11 -> HomeViewModel.isVodCoverChangeable(p1 as VodCacheEntity);
            12 -> HomeViewModel.currentStartItem(p1 as HomeUiState);
            // All four directions get FocusRequester.Cancel, so a directional move is cancelled
            // whichever way it goes. Cases 16 and 17 repeat this body exactly.
            13 -> (p1 as FocusPropertiesScope).run {
                left = FocusRequester.Cancel
                right = FocusRequester.Cancel
                up = FocusRequester.Cancel
                down = FocusRequester.Cancel
            };
            14 -> (p1 as DrawScope).run {
                val path1 = Path().apply {
                    // The three points form a chevron that points left and opens to the right,
                    // scaled to the canvas. On a 40 by 40 canvas they are (32,4), (8,20) and
                    // (32,36).
                    moveTo(size.width * 0.8f, size.height * 0.1f)
                    lineTo(size.width * 0.2f, size.height * 0.5f)
                    lineTo(size.width * 0.8f, size.height * 0.9f)
                }
                drawPath(
                    path1,
                    color = ColorUtils.accentColor(),
                    style = Stroke(1.3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
                )
            };
            15 -> (p1 as DrawScope).run {
                val w = size.width
                val h = size.height
                // The stroke width is given in dp and converted through the DrawScope density, so
                // the line stays the same visual thickness on any screen.
                val stroke = Stroke(0.9.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
                val teal = ThemeColors.highlightColor

                // The two paths cross. On a 100 by 100 canvas, the first runs flat from (0,20) to
                // (25,20), curves to (75,80), then runs flat to (100,80); the second mirrors it.
                // The arrowheads have their tips at (100,20) and (100,80), where the curves end.
                listOf(
                    // curva de izquierda arriba (y = 0.2f) a derecha abajo (y = 0.8f)
                    Path().apply {  moveTo(0f, h * 0.2f)
                        lineTo(w * 0.25f, h * 0.2f)
                        cubicTo(
                            w * 0.5f, h * 0.2f,
                            w * 0.5f, h * 0.8f,
                            w * 0.75f, h * 0.8f
                        )
                        lineTo(w, h * 0.8f)
                    },

                    // espejo invertido: izquierda inferior y = 0.8f,
                    // derecha superior y = 0.2f
                    Path().apply {  moveTo(0f, h * 0.8f)
                        lineTo(w * 0.25f, h * 0.8f)
                        cubicTo(
                            w * 0.5f, h * 0.8f,
                            w * 0.5f, h * 0.2f,
                            w * 0.75f, h * 0.2f
                        )
                        lineTo(w, h * 0.2f)
                    },

                    // puntas de flecha a la derecha, superior e inferior
                    Path().apply { moveTo(w * 0.85f, h * 0.05f)
                        lineTo(w, h * 0.2f)
                        lineTo(w * 0.85f, h * 0.35f)
                    },
                    Path().apply { moveTo(w * 0.85f, h * 0.65f)
                        lineTo(w, h * 0.8f)
                        lineTo(w * 0.85f, h * 0.95f)
                    }
                ).forEach { path -> drawPath(
                    path, color = teal,
                    style = stroke
                ) }
            }
            16 -> (p1 as FocusPropertiesScope).run {
                left = FocusRequester.Cancel
                right = FocusRequester.Cancel
                up = FocusRequester.Cancel
                down = FocusRequester.Cancel
            };
            17 -> (p1 as FocusPropertiesScope).run {
                left = FocusRequester.Cancel
                right = FocusRequester.Cancel
                up = FocusRequester.Cancel
                down = FocusRequester.Cancel
            };
            // The trailing Unit gives this branch a value, because an assignment is not an
            // expression in Kotlin. The else branch uses the same body.
            18 -> { (p1 as app.compose.core.FocusChange).blocked = true; Unit };
            // Registers an onEnter callback that marks every focus change entering the element as
            // blocked.
            19 -> { (p1 as app.compose.core.FocusPropertiesScope).onEnter { it.blocked = true }; Unit };
            // Cases 20 and 21 return the pair's second element. The cast throws if that element is
            // null or is not a CharSequence.
            20 -> (p1 as Pair<*, *>).second as CharSequence;
            21 -> (p1 as Pair<*, *>).second as CharSequence;
            // close() joins the tip back to the origin, giving a filled downward triangle as wide
            // as the canvas. Since no style is passed, drawPath fills the shape.
            22 -> (p1 as DrawScope).run {
                val path1 = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(size.width, 0f)
                    lineTo(size.width/2, size.height)
                    close()
                }
                drawPath(path1, color = ColorUtils.accentColor().copy(alpha = 0.5f))
            };
            23 -> (p1 as Context).let { ctx ->
                SubtitleView(ctx).apply {
                    // With focusable off, the subtitle overlay cannot take focus away from the
                    // player controls.
                    isFocusable = false
                    setUserDefaultStyle()
                    setFractionalTextSize(0.05863f)
                }
            };
            24 -> PlayerViewModel.hasUsableDecoder(p1 as Tracks.Group);
            25 -> PlayerViewModel.codecFallbackGroup(p1 as Tracks.Group);
            // The poster source is tried first. The fallback is built only when
            // PluginExceptions.matches accepts the ref; otherwise the result is null.
            26 -> {
                val ref = p1 as MediaRef
                app.compose.show.panel.posterImageSource(ref)
                    ?: if (plugin.PluginExceptions.matches(ref)) app.compose.show.panel.ImageFallback(ref) else null
            };
            // Igual que el caso 26, pero envuelve el resultado con ImageKit.ensureShareable.
            27 -> {
                // Through the safe call, a null lookup result passes through without calling
                // ensureShareable.
                val ref = p1 as MediaRef
                (app.compose.show.panel.posterImageSource(ref)
                    ?: if (plugin.PluginExceptions.matches(ref)) app.compose.show.panel.ImageFallback(ref) else null)
                    ?.let { ImageKit.ensureShareable(it) }
            };
            // Joins coordinates and version with one space. After the first cast, p1 is smart-cast
            // to Dependency, so p1.version needs no second cast.
            28 -> ("${(p1 as Dependency).coordinates} ${p1.version}")
            else -> { (p1 as app.compose.core.FocusChange).blocked = true; Unit };
        }
    }
}
