/*
 * Shows a full-screen update prompt: a near-opaque black scrim fills the screen and takes focus, a
 * backdrop is drawn beneath, and a centred, horizontally padded card gets its accent colour and
 * title from the important flag, a message built from the version tag, and two or three action
 * lines. The optional third line flips the shared detailsExpanded state, and the card body renders
 * the release notes against that same state, so toggling it redraws both the card and its notes.
 */
package app.update

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import actualizacion.PantallaDeAviso as UpdateCard
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.ui.Alignment
import app.ui4.AppColorsRed as Accent
import androidx.compose.ui.graphics.Color.Companion.Black as ScrimColor
import app.ui4.ActionLine
import app.ui4.ButtonStyle
import app.ui4.ColorPalette
import app.ui4.Medidas

/** Aviso de actualización a pantalla completa, dentro de su `AnimatedVisibility`. */
@Composable
internal fun AnimatedVisibilityScope.UpdateDialog(
    important: Boolean,
    versionTag: String,
    onUpdate: () -> Unit,
    onLater: () -> Unit,
    showNews: Boolean,
    detailsExpanded: MutableState<Boolean>,
    items: List<String>,
    versionCode: Long?,
) {
    // The scrim box is itself focusable and groups its children for focus traversal. The 0.85
    // alpha lets the screen behind show faintly through the black.
    Box(
        modifier = Modifier.fillMaxSize().background(ScrimColor.copy(alpha = 0.85f), RectangleShape).focusGroup().focusable(),
        contentAlignment = Alignment.Center,
    ) {
        UpdateBackdrop()
        Box(
            modifier = Modifier.padding(horizontal = Medidas.margenHorizontal),
            contentAlignment = Alignment.Center,
        ) {
            val accent = if (important) Accent.AMBAR else Accent.MENTA
            val title = if (important) "ACTUALIZACIÓN IMPORTANTE" else "ACTUALIZACIÓN DISPONIBLE"
            val message = UpdateErrorMessages.describe(versionTag)
            val update = ActionLine("Actualizar ahora", ButtonStyle.PRINCIPAL, onUpdate)
            val later = ActionLine("Más tarde", ButtonStyle.CRISTAL, onLater)
            val news = if (showNews) {
                // The toggle lambda is remembered per detailsExpanded instance, so recompositions
                // reuse one callback until a different state object is passed in.
                val toggleNews = remember(detailsExpanded) {
                    { detailsExpanded.value = !detailsExpanded.value }
                }
                ActionLine("Ver novedades", ButtonStyle.CRISTAL, toggleNews)
            } else {
                null
            }
            // listOfNotNull drops the news line when showNews is false, leaving only update and
            // later. The last string joins the version tag and the current expansion flag, so it
            // changes on every toggle, e.g. "voluntaria-1.2-true" once the notes are opened.
            UpdateCard(
                accent,
                title,
                message,
                null,
                listOfNotNull(update, later, news),
                "voluntaria-$versionTag-${detailsExpanded.value}",
            ) {
                ReleaseNotes(items, versionCode, detailsExpanded)
            }
        }
    }
}
