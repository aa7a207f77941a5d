package ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.ui4.ActionLine
import app.ui4.optionList
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import app.ui4.ColorUtils

/** La etiqueta de título de una pantalla a toda pantalla. */
@Composable
fun ScreenTitle(text: String) {
    Text(text, color = ColorUtils.accent(), fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
}

