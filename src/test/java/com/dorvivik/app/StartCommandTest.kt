package com.dorvivik.app

import com.dorvivik.core.network.panel.CuentaDePrueba
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The start command's keys reach their job as on a device: its frames lay the screen out as a device's do. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartCommandTest {
    @After fun cerrar() {
        System.clearProperty("start.account")
        ArranqueDePrueba.cerrar()
    }

    @Test fun aSeriesWithNothingWatchedPlaysItsFirstEpisodeOnOkFromItsDetail() {
        // By the start command's keys, each pressed once what it acts on is there (a busy machine loads late):
        // Series, OK on «Puerto Viejo» (no watch history), then OK on the focus its detail took as it loaded.
        System.setProperty("start.account", "cliente-demo")
        val inicio = StartCommand()
        inicio.launch()
        val hay = { texto: String, enFoco: Boolean -> { s: List<StartCommand.Item> -> s.any { texto in it.text && (it.focused || !enFoco) } } }
        // The first start's «Novedades» notice, closed with its focused «Empezar».
        if (inicio.until(120, hay("Empezar", true))) inicio.press("ENTER")
        listOf("UP", "RIGHT", "RIGHT", "ENTER").forEach { inicio.press(it) }
        assertTrue("no «Puerto Viejo»: ${inicio.screen().map { it.text }}", inicio.until(120, hay("Puerto Viejo", false)))
        inicio.press("DOWN")
        assertTrue("«Puerto Viejo» not focused", inicio.until(30, hay("Puerto Viejo", true)))
        inicio.press("ENTER")
        assertTrue("the detail took no focus: ${inicio.screen().map { it.text }}", inicio.until(120) { s ->
            s.any { "Temporada 1" in it.text } && s.any { it.focused && it.text.isNotEmpty() }
        })
        inicio.press("ENTER")
        val pedido = { CuentaDePrueba.linea.requests.any { it.startsWith("GET /series/prueba/clave-prueba/50011.") } }
        assertTrue("the line was not asked for episode 50011: ${CuentaDePrueba.linea.requests}", inicio.until(120) { pedido() })
    }
}
