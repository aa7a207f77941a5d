package app.schedule

import androidx.compose.ui.graphics.Color

// The colours the home pieces (HomeComposables) read bare: the screen's background, the text tones,
// the live and VPN marks, the quick-access chips and the levels of the panel's messages.

val ScreenBackground = Color(0xFF080C09)
val TextBody = Color(0xFFC9D2CD)
val TextMuted = Color(0xFF9FB0A7)
val TextHint = Color(0xFF8B9993)
val TextDim = Color(0xFF6E7B74)
val LiveRed = Color(0xFFFF5252)
val StatusGreen = Color(0xFF3DDC84)
val ChipBackground = Color.White.copy(alpha = 0.045f)
val ChipBorder = Color.White.copy(alpha = 0.1f)
val LevelInfo = Color(0xFF6EA8FE)
val LevelWarning = Color(0xFFFFBF00)
val LevelAlert = Color(0xFFFF6B6B)
