package app.player

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import app.ui4.ThemeColors

/** The player overlay's colours and type: white and greys over dark veils, the accent elsewhere. */
val ScrimColor: Color = Color.Black
val PanelBackground: Color = Color(0xFF0A0F0C)
val ContentColor: Color = Color.White
val SelectedContentColor: Color = Color.Black
val ControlBackground: Color = Color.White.copy(alpha = 0.08f)
val ControlBorder: Color = Color.White.copy(alpha = 0.16f)
val ValueColor: Color = Color.White
val LabelColor: Color = ThemeColors.muted
val SecondaryTextColor: Color = ThemeColors.muted
val SectionHeaderColor: Color = ThemeColors.muted
val SubtitleColor: Color = ThemeColors.muted
val RemainingTimeColor: Color = ThemeColors.muted
val MutedTextColor: Color = ThemeColors.muted
val HintColor: Color = Color.White.copy(alpha = 0.45f)
val LabelFontFamily: FontFamily = PlayerFontFamily
val PanelFontFamily: FontFamily = PlayerFontFamily

/** The track menu's panel, muted text and hint colours. */
object PlayerColors {
    val panel: Color = PanelBackground
    val muted: Color = MutedTextColor
    val hint: Color = HintColor
}
