package app.player

import androidx.compose.ui.graphics.Color

/** The player overlay's panel, control and hint colours. */
val PanelBackground: Color = Color(0xFF0A0F0C)
val ControlBackground: Color = Color.White.copy(alpha = 0.08f)
val ControlBorder: Color = Color.White.copy(alpha = 0.16f)
val HintColor: Color = Color.White.copy(alpha = 0.45f)
