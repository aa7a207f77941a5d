package app.video

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds

/** The player's box: a picture sized past it (fill mode) is cut at its edges. */
fun Modifier.playerArea(): Modifier = clipToBounds()
