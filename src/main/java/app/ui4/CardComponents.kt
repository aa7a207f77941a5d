package app.ui4

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Lo que muestra una tarjeta de información: su título y su texto. */
class CardInfo(val titulo: String, val texto: String)

/** Tarjetas del kit. */
object CardComponents {
    /** Tarjeta de información: [card] sobre un fondo oscuro redondeado, dentro de [modifier]. */
    @JvmStatic
    @Composable
    fun infoCard(card: CardInfo, modifier: Modifier) {
        Column(modifier.background(Color(0xFF0D1210), RoundedCornerShape(12.dp)).padding(horizontal = 20.dp, vertical = 16.dp)) {
            Text(card.titulo, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(card.texto, color = Paleta.textoPrincipal, fontSize = 12.sp)
        }
    }
}
