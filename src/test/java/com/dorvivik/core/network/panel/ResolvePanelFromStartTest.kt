package com.dorvivik.core.network.panel

import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.DesdeElInicio
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test

/**
 * The central resolve-panel, from the launcher: the panel goes down after the home and the user opens the app
 * again; each start's load counts one failed config pass (its home is drawn before the pass ends, so the count is
 * waited for), and the third pass, after the app's one wait before its first resolve (up to 5 min of real time),
 * asks central for its panel. Central refuses (Capa 3); the home stays on screen.
 */
class ResolvePanelFromStartTest : DesdeElInicio() {
    @Test fun withThePanelDownTheAppAsksCentralForItsPanel() {
        ArranqueDePrueba.hastaElInicio(compose)
        CuentaDePrueba.panel.caido = true
        CuentaDePrueba.central.requests.clear()
        val fallos = { runBlocking { CuentaDePrueba.context.panelHealthStore.data.first()[KEY_HARD_FAILURES] ?: 0 } }
        repeat(3) { i ->
            ArranqueDePrueba.actividad!!.pause().stop().destroy()
            ArranqueDePrueba.lanzar()
            esperar(compose, 60, pausaMs = 1000) { fallos() > i }
        }
        esperar(compose, 330, pausaMs = 1000) { "POST /resolve-panel" in CuentaDePrueba.central.requests }
    }
}
