package renewal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ButtonStyle
import app.ui4.Keyboard
import app.ui4.KeyboardLayout2
import app.ui4.PendingResultGate
import app.ui4.optionButton
import app.ui4.pendingResultGate
import app.ui4.ColorUtils

/**
 * Los días que quedan: "Vence hoy", "Queda 1 día" o "Quedan N días", también con otros valores y negativos ("Quedan 5 días",
 * "Quedan -2 días"), tras un punto de acento.
 */
@Composable
fun DaysBadge(days: Int) {
    val texto = if (days == 0) "Vence hoy" else if (days == 1) "Queda 1 día" else "Quedan $days días"
    Spacer(Modifier.height(12.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(ColorUtils.accent()))
        Spacer(Modifier.width(9.dp))
        Text(texto, color = ColorUtils.accent(), fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * La casilla donde se escribe BAJA con el teclado en pantalla; vacía muestra "BAJA" apagado. Atrás
 * en el teclado lleva el foco a los botones de [focus].
 */
@Composable
fun ConfirmationInput(value: String, onValueChange: (String) -> Unit, focus: PendingResultGate) {
    Spacer(Modifier.height(12.dp))
    Box(
        Modifier.clip(RoundedCornerShape(8.dp))
            .background(Color.White.copy(alpha = 0.05f))
            .padding(horizontal = 14.dp, vertical = 6.dp)
    ) {
        Text(
            if (value.isEmpty()) "BAJA" else value,
            color = if (value.isEmpty()) Color.White.copy(alpha = 0.3f) else Color.White,
            fontSize = 13.sp,
            letterSpacing = 1.5.sp
        )
    }
    Spacer(Modifier.height(10.dp))
    Keyboard(
        onTecla = { tecla -> onValueChange(KeyboardLayout2.aplicarTecla(value, tecla, 12)) },
        onBack = { focus.hasPendingResult() },
    )
}

/** Volver y confirmar la baja; confirmar solo actúa con BAJA escrito. */
@Composable
fun ConfirmCancelActions(onBack: () -> Unit, focus: PendingResultGate, confirmEnabled: Boolean, onConfirm: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        optionButton("Volver", ButtonStyle.CRISTAL, onBack)
        optionButton(
            "Confirmar la baja",
            ButtonStyle.PELIGRO,
            { if (confirmEnabled) onConfirm() },
            Modifier.pendingResultGate(focus)
        )
    }
}
