/*
 * Lays out a pairing status screen: a clock label for device linking, then a centered column with
 * an icon badge, title, subtitle, optional caller content and a row of action buttons, plus an
 * optional footer at the bottom. Callers pass the actions as a RowScope lambda, so RowScope
 * extensions such as AvisoDialogContent can be called inside it.
 */
package app.account.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.Medidas.margenHorizontal as ScreenHorizontalPadding

@Composable
fun PairingMessage(
    icon: ImageVector,
    iconColor: Color,
    title: String,
    subtitle: String,
    acciones: @Composable RowScope.() -> Unit,
    pie: String? = null,
    contenido: @Composable (() -> Unit)? = null,
) {
    FondoMd {
        ClockLabel("VINCULAR DISPOSITIVO", null)
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = ScreenHorizontalPadding, top = 95.dp, end = ScreenHorizontalPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconBadge(icon, iconColor)
            Spacer(Modifier.height(16.dp))
            Text(title, color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(7.dp))
            // The fixed 500 dp width makes long subtitles wrap into centered lines instead of
            // spreading across the whole padded column.
            Text(
                subtitle,
                modifier = Modifier.width(500.dp),
                color = AppColors.textSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.6.sp,
            )
            // When contenido is null, the subtitle is followed directly by the 20 dp spacer and the
            // footer row.
            contenido?.invoke()
            Spacer(Modifier.height(20.dp))
            // The buttons emitted by acciones are spaced 8 dp apart, and the column's horizontal
            // alignment centers the whole row.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                acciones()
            }
        }
        // A null pie shows no footer. Otherwise the footer is aligned to the bottom center, 30 dp
        // above the edge and outside the column, so it does not move when the column's height
        // changes.
        if (pie != null) {
            Text(
                text = pie,
                fontSize = 9.5.sp,
                color = AppColors.textMuted,
                textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.BottomCenter).padding(top = 0.dp, bottom = 30.dp),
            )
        }
    }
}
