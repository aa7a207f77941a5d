package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object IndicadorDeRed {
    /**
     * A small "Sin conexión" badge in the top corner while the network is lost ([caida]); nothing
     * otherwise. Called in its compiled form, with the composer.
     */
    @Suppress("UNUSED_PARAMETER")
    fun Indicador(changed: Int, defaults: Int, composer: Composer, modifier: Modifier?, caida: Boolean) {
        val contenido: @Composable () -> Unit = {
            if (caida) {
                Box((modifier ?: Modifier).fillMaxSize().padding(24.dp), contentAlignment = Alignment.TopEnd) {
                    Text(
                        "Sin conexión",
                        Modifier.background(Accent.ROJO.color, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp, vertical = 6.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                    )
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        (contenido as (Composer, Int) -> Unit)(composer, 1)
    }
}
