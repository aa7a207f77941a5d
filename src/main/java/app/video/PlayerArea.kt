package app.video

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds

