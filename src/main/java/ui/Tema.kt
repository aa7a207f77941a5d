package ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.ui4.AvisoEmergenteHost

object Tema {
    /**
     * The layer over playback: the panel's notices as a popup card ([AvisoEmergenteHost]), shown
     * while [reproduciendo] and held back while [ocupado]. Called in its compiled form, with the
     * composer.
     */
    @Suppress("UNUSED_PARAMETER")
    fun CapaDeReproduccion(reproduciendo: Boolean, ocupado: Boolean, composer: Composer, changed: Int) {
        val contenido: @Composable () -> Unit = { AvisoEmergenteHost(reproduciendo, ocupado) }
        @Suppress("UNCHECKED_CAST")
        (contenido as (Composer, Int) -> Unit)(composer, 1)
    }
}
