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

@Composable
private fun LinkDeviceScreen(
    footerText: String?,
    icon: ImageVector,
    iconColor: Color,
    title: String,
    subtitle: String,
    content: @Composable (() -> Unit)?,
    footerContent: @Composable RowScope.() -> Unit,
) {
    FondoMd {
        ClockLabel("VINCULAR DISPOSITIVO", null)
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = y6.s0_2.a, top = 95.dp, end = y6.s0_2.a),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconBadge(icon, iconColor)
            Spacer(Modifier.height(16.dp))
            Text(title, color = d1.s_2.c, fontSize = 23.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(7.dp))
            // The fixed 500 dp width makes long subtitles wrap and stay centred instead of
            // spanning the whole column.
            Text(
                subtitle,
                modifier = Modifier.width(500.dp),
                color = AppColors.textSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.6.sp,
            )
            // When content is null, the subtitle is followed directly by the 20 dp spacer and the
            // footer row.
            content?.invoke()
            Spacer(Modifier.height(20.dp))
            // Footer actions sit side by side with 8 dp gaps.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                footerContent()
            }
        }
        // Aligned to BottomCenter of FondoMd rather than stacked in the column, so it stays 30 dp
        // above the bottom whatever the content height.
        if (footerText != null) {
            Text(
                text = footerText,
                fontSize = 9.5.sp,
                color = AppColors.textMuted,
                textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.BottomCenter).padding(top = 0.dp, bottom = 30.dp),
            )
        }
    }
}
