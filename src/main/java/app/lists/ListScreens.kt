package app.lists

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.Paleta
import app.ui4.Text
import app.ui4.AppColorsRed as Tono

/** Pantallas de listas. */
object ListScreens {
    /** Cada elemento de [items] en su línea; los que están en [selected] van marcados y en el acento. */
    @JvmStatic
    @Composable
    fun listScreen(items: List<*>, selected: Collection<*>) {
        Column {
            items.forEach { item ->
                val elegido = item in selected
                Text(
                    (if (elegido) "✓ " else "   ") + item.toString(),
                    Modifier.padding(vertical = 4.dp),
                    color = if (elegido) Tono.MENTA.color else Paleta.textoPrincipal,
                    fontSize = 14.sp,
                    fontWeight = if (elegido) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}
