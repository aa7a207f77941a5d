package com.dorvivik.core.network.panel.marca

import android.view.KeyEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.onAllNodesWithContentDescription
import app.ui4.ColorUtils.themeState as COLOR
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.DesdeElInicio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The panel's white label from the launcher: fetched once the tunnel is up, applied as the app's brand and drawn. */
class BrandFromStartTest : DesdeElInicio() {
    @After fun sinMarca() { COLOR.value = null }

    private fun dibujado(nombre: String) = compose.onAllNodesWithContentDescription(nombre).fetchSemanticsNodes().isNotEmpty()

    @Test fun thePanelsBrandReachesTheAppAndItsLogoAndNameShow() {
        ArranqueDePrueba.hastaElInicio(compose)
        // The panel stand-in's brand (stubs' test account): its accent, logo and icon become the app's brand.
        esperar(compose, 90, pausaMs = 1000) { COLOR.value != null }
        val marca = COLOR.value!!
        assertEquals("Prueba TV" to Color(0xFF2E7D32), marca.nombre to marca.acento)
        assertTrue(marca.logo != null && marca.icono != null)
        // The menu's title draws the brand's logo in place of the app's name.
        tecla(KeyEvent.KEYCODE_MENU)
        esperar(compose, 10) { dibujado("Prueba TV") }
        // Back to the home, Back again: the exit question names the brand.
        tecla(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK)
        veo("¿Salir de Prueba TV?")
    }
}
