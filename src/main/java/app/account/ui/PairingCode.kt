package app.account.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ColorUtils

// The code boxes and time blocks of the pairing screen, which the activation keypad also draws
// its code with; apart from PairingScreens.kt so they build without the pairing view model.

// Carácter individual: monoespaciado, fondo tenue y borde del color dado
@Composable
fun CodeCharacter(
    char: String,
    width: Dp,
    height: Dp,
    radius: Dp,
    color: Color,
    borderAlpha: Float,
    fontSize: TextUnit,
) {
    val shape = RoundedCornerShape(radius)
    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .clip(shape)
            .background(color.copy(alpha = 0.06f), shape)
            .border(1.dp, color.copy(alpha = borderAlpha), shape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = char,
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
    }
}

// Código completo: parte por "-" y separa los grupos con un guion
@Composable
fun CodeDisplay(codigo: String) {
    // Keyed on codigo, so the split runs again only when the code changes. Empty pieces are
    // dropped, so leading, trailing or doubled dashes never produce an empty group or two
    // separators in a row.
    val segments = remember(codigo) { codigo.split("-").filter { it.isNotEmpty() } }

    Row(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // "ABC-DEF" renders as three boxes, one dash, then three more boxes.
        segments.forEachIndexed { index, segment ->
            if (index > 0) {
                Box(
                    modifier = Modifier.width(17.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "-",
                        color = AppColors.textMuted,
                        fontSize = 25.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
            segment.forEach { char ->
                CodeCharacter(
                    char = char.toString(),
                    width = 48.dp,
                    height = 60.dp,
                    radius = 9.dp,
                    color = ColorUtils.accent(),
                    borderAlpha = 0.45f,
                    fontSize = 30.sp,
                )
            }
        }
    }
}

@Composable
fun TimeSeparator() {
    Box(
        modifier = Modifier.width(13.dp).height(52.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = ":",
            color = AppColors.textMuted,
            fontSize = 30.sp,
            fontFamily = FontFamily.Monospace,
        )
    }
}

// Bloque de tiempo: dígitos en casillas y etiqueta debajo
@Composable
fun TimeBlock(valor: String, etiqueta: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            // One box per character, so the block's width follows the length of valor. "05" gives
            // two boxes.
            valor.forEach { char ->
                CodeCharacter(
                    char = char.toString(),
                    width = 39.dp,
                    height = 52.dp,
                    radius = 8.dp,
                    color = PairingColors.Highlight,
                    borderAlpha = 0.4f,
                    fontSize = 27.sp,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = etiqueta,
            color = AppColors.textMuted,
            fontSize = 8.5.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.5.sp,
        )
    }
}

@Composable
fun LoadingIndicator() {
    // Mientras llega el código (app/catalog/ScreenContent, kind 3).
    PairingFrame(false) {
        app.ui4.Text("PREPARANDO EL CÓDIGO", color = app.ui4.ColorUtils.accent(), fontSize = 8.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 2.2.sp)
    }
}
