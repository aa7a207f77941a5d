package app.ui.theme

import androidx.compose.ui.graphics.Color
import app.ui4.ColorUtils

// The kit's accent under the name the player's cards and the home read.

val AccentColor: Color
    get() = ColorUtils.accent()
