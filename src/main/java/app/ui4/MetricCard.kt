/*
 * Draws a fixed-width metric card as a callable composable object. The caller's modifier is
 * extended with width, shadow, rounded clipping, a black fill, a theme-coloured border and inner
 * padding. A Column then stacks the title, the large value, an optional caption, optional extra
 * content and an optional footer. The border's alpha comes from progressState, so the caller can
 * fade the outline by changing that value.
 */
package app.ui4

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.AppColorsRed as Tono

// Tarjeta de métrica enmarcada: título, valor grande, leyenda opcional y contenido extra debajo.
class MetricCard(
     val modifier: Modifier,
     val width: Float,
     val shape: RoundedCornerShape,
     val theme: Tono,
     val progressState: Float,
     val title: String,
     val titleColor: Color,
     val value: String,
     val valueSize: Float,
     val caption: String?,
     val extraContent: (@Composable ColumnScope.() -> Unit)?,
     val footerContent: (@Composable () -> Unit)?

) : (@Composable () -> Unit) {

    @Composable
    override fun invoke() {
        // Order matters here. Clip comes after shadow so the shadow is not cut off, the background
        // follows clip so the fill is rounded, and padding comes last so content sits 25 dp by 24
        // dp inside the border.
        Column(
            modifier = modifier
                    .width(width.dp)
                    .shadow(30.dp, shape, ambientColor = Color.Black, spotColor = Color.Black)
                    .clip(shape)
                    .background(Color.Black, RectangleShape)
                    .border(0.75.dp, theme.color.copy(alpha = progressState), shape)
                    .padding(
                            horizontal = 25.dp,
                            vertical = 24.dp
                    ),
            horizontalAlignment =
                    Alignment.Start
        ) {
            captionText(title, titleColor)
            Spacer(modifier = Modifier.height(6.dp))
            // Line height scales with font size at 1.14×; for example, a valueSize of 25 gives
            // 28.5 sp.
            Text(
                text = value,
                color = Color.White,
                fontSize = valueSize.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = (valueSize * 1.14f).sp
            )
            if (caption != null) {
                Spacer(modifier = Modifier.height(7.dp))
                Text(
                    text = caption,
                    color = Colores.leyenda,
                    fontSize = 11.5.sp,
                    lineHeight = 17.sp
                )
            }
            // extraContent runs in this Column's scope directly after the value or caption, with
            // no spacer of its own; only footerContent gets an 18 dp gap.
            extraContent?.invoke(this)
            if (footerContent != null) {
                Spacer(modifier = Modifier.height(18.dp))
                footerContent.invoke()
            }
        }
    }

}
