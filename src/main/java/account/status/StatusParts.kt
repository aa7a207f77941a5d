package account.status

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui4.ThemeColors

/** Fondo liso de las pantallas de estado de la cuenta. */
@Composable
fun ScreenBackground() {
    Box(Modifier.fillMaxSize().background(ThemeColors.background))
}
