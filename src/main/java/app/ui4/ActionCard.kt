/*
 * Renders a full-screen status panel as a callable composable object: the caller builds an
 * ActionCard holding all its state and lambdas, then invokes it inside composition. A Box layers
 * an optional corner header, a top-centred Column and a bottom footer. The Column shows either a
 * busy spinner or a tinted circular status icon, then the title, an optional description, and
 * either a second spinner or a row of buttons. When stats is non-null, its message, code, details,
 * action and count feed the retry buttons and the footer; otherwise the ButtonStyle row gets the
 * caller's labels and actions.
 */
package app.ui4

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.format.formatNumber

// Panel de estado a pantalla completa: icono (o spinner), título, descripción, botones y pie con fecha. Con `isLoading` no pinta fondo ni cabecera.
class ActionCard(
     val isLoading: Boolean,
     val dateLabel: String,
     val stats: PanelError?,
     val isBusy: Boolean,
     val status: Pantalla,
     val title: String,
     val description: String,
     val isLoadingImage: Boolean,
     val primaryLabel: String?,
     val primaryAction: () -> Unit,
     val retryLabel: String?,
     val retryAction: () -> Unit,
     val secondaryLabel: String?,
     val secondaryAction: () -> Unit,
     val tertiaryLabel: String?,
     val tertiaryAction: () -> Unit,

     /** Texto que se añade al final del pie, tras la fecha. */
     val suffix: String?

) : (@Composable () -> Unit) {

    @Composable
    override fun invoke() {
        // Modifier chain for the outer Box. When isLoading it is the empty Modifier, so the Box
        // stays transparent. Otherwise a solid background is painted first, and over it a vertical
        // accent gradient that fades from 5% alpha to transparent across the first 900 px.
        val diameter =
                if (isLoading)
                        Modifier
                else
                        Modifier.background(ChannelGroup.background, RectangleShape).background(
                                Brush.verticalGradient(
                                        listOf(Accent.copy(alpha = 0.05f), Color.Transparent),
                                        endY = 900f
                                )
                        )
        Box(
            modifier = Modifier.fillMaxSize().then(diameter)
        ) {
            if (!isLoading) {
                HeaderInfo(
                    Modifier.align(Alignment.TopStart)
                        .padding(start = ScreenMarginHorizontal, top = ScreenMarginVertical),
                    TextStyle(fontSize = 15.sp)
                )
            }
            // Top padding drops from 100 dp to 40 dp when isLoading, which is also the case in
            // which the header is not drawn.
            Column(
                modifier = Modifier.align(Alignment.TopCenter)
                    .padding(top = if (isLoading) 40.dp else 100.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // isBusy swaps the status icon for a 28 dp spinner. It is independent of
                // isLoadingImage, which swaps out the buttons, so both spinners can show at once.
                if (isBusy) {
                    CircularProgressIndicator(
                        Modifier.size(28.dp),
                        Accent,
                        2.dp,
                        Accent.copy(alpha = 0.18f),
                        StrokeCap.Butt
                    )
                } else {
                    // Color del icono según el estado de la pantalla.
                    val tint = when (status.ordinal) {
                        // The mapping goes by the declaration position of the Pantalla constant,
                        // not by its name: ordinals 0, 1 and 6 use PrimaryTint, 2 and 4 use
                        // SecondaryTint, and 3 and 5 use Accent. Any higher ordinal throws during
                        // composition, so reordering or adding constants changes or breaks this
                        // mapping.
                        0, 1, 6 -> PrimaryTint
                        2, 4 -> SecondaryTint
                        3, 5 -> Accent
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // The same tint is drawn three times: as an 8% alpha circle fill, as a 45%
                    // alpha hairline ring, and as the full-strength 30 dp icon inside the 64 dp
                    // circle.
                    Box(
                        modifier = Modifier.size(64.dp)
                            .background(tint.copy(alpha = 0.08f), CircleShape)
                            .border(0.75.dp, tint.copy(alpha = 0.45f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        StatusIcon(status, tint, 30.dp)
                    }
                }
                Spacer(modifier = Modifier.height(18.dp))
                Text(
                    text = title,
                    modifier = Modifier.widthIn(max = 550.dp),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp
                )
                // Blank descriptions, including whitespace-only ones, are skipped together with
                // their 8 dp spacer.
                if (!description.isBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = description,
                        modifier = Modifier.widthIn(max = 490.dp),
                        color = Color(0xFFC9D2CD),
                        fontSize = 12.5.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.sp
                    )
                }
                Spacer(modifier = Modifier.height(22.dp))
                if (isLoadingImage) {
                    CircularProgressIndicator(
                        Modifier.size(22.dp),
                        Accent,
                        2.dp,
                        Accent.copy(alpha = 0.18f),
                        StrokeCap.Butt
                    )
                } else {
                    // With stats present, the second button's label and action travel as a pair.
                    // If retryLabel is null, both come from stats.action.label and stats.onAction;
                    // otherwise retryLabel and retryAction are used. A null primaryLabel falls
                    // back to "Reintentar".
                    if (stats != null) {
                        RetryButtons(
                            primaryLabel ?: "Reintentar",
                            primaryAction,
                            retryLabel ?: stats.action.label,
                            if (retryLabel == null) stats.onAction else retryAction,
                            stats.message,
                            stats.code,
                            stats.details
                        )
                    } else {
                        // Without stats, every label is passed on as given, including null ones,
                        // each next to its action.
                        ButtonStyle(
                            primaryLabel,
                            primaryAction,
                            secondaryLabel,
                            secondaryAction,
                            retryLabel = retryLabel,
                            retryAction = retryAction,
                            tertiaryLabel = tertiaryLabel,
                            tertiaryAction = tertiaryAction
                        )
                    }
                }
            }
            // The footer joins dateLabel and, when stats carries a count, its formatted value,
            // separated by a space. dateLabel is never null, so it is always the first element; an
            // empty dateLabel plus a count therefore gives a leading space.
            val formatted = stats?.count?.let { formatNumber(it) }
            var obj =
                    listOfNotNull(
                            dateLabel,
                            formatted
                    ).joinToString(
                            " "
                    )
            // A blank joined text hides the whole footer, so suffix is never shown on its own;
            // otherwise suffix is appended after one more space.
            if (obj.isNotBlank()) {
                if (suffix != null) {
                    obj = "$obj $suffix"
                }
				Text(
                    text = obj,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = ScreenMarginVertical),
                    color = Color(4286483845),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

}
