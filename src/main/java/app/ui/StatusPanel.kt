package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.Text as AppText

/** Tono de un panel de estado. */
enum class PanelTone(val color: Color) { AMBAR(Color(0xFFFFC24D)) }

/**
 * Panel de estado centrado: antetítulo en el color del tono, título, mensaje y, debajo, las
 * acciones que da [content]. [glowAlpha] es la opacidad del borde y [glowRadius] su radio.
 */
@Composable
fun StatusPanel(
    tone: PanelTone,
    eyebrow: String,
    title: String,
    message: String,
    glowAlpha: Float,
    glowRadius: Float,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(glowRadius.dp)
    Column(
        Modifier.widthIn(max = 560.dp)
            .background(Color(0xFF0D1210), shape)
            .border(1.dp, tone.color.copy(alpha = glowAlpha), shape)
            .padding(horizontal = 22.dp, vertical = 18.dp)
    ) {
        AppText(eyebrow, color = tone.color, fontSize = 8.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.6.sp)
        Spacer(Modifier.height(8.dp))
        AppText(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        AppText(message, color = Color(0xFFC9D2CD), fontSize = 12.sp)
        Spacer(Modifier.height(14.dp))
        content()
    }
}
