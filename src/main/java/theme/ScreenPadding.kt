package theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Los márgenes de una pantalla completa por la derecha y por abajo. */
object ScreenPadding {
    val end: Dp = 48.dp
    val bottom: Dp = 27.dp
}
