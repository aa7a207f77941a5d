package theme

import androidx.compose.ui.graphics.Color
import app.ui4.ThemeColors

/** A channel logo's box while its image is missing or fails, and the name written in it. */
val CoverBackgroundColor: Color = ThemeColors.surface
val CoverTextColor: Color = ThemeColors.muted
