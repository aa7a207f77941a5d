package com.dorvivik.core.network.panel

import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import org.junit.Test

/**
 * The central resolve-panel, from the launcher: the panel goes down after the home, the user opens the app again
 * until its config passes (each start's warm config and load) have failed three times, and after the app's one
 * wait before its first resolve (up to 5 min of real time) it asks central for its panel; central refuses.
 */
class ResolvePanelFromStartTest : DesdeElInicio() {
    @Test fun withThePanelDownTheAppAsksCentralForItsPanel() {
        ArranqueDePrueba.hastaElInicio(compose)
        CuentaDePrueba.panel.caido = true
        CuentaDePrueba.central.requests.clear()
        repeat(2) {
            ArranqueDePrueba.actividad!!.pause().stop().destroy()
            ArranqueDePrueba.lanzar()
            esperar(compose, 120, pausaMs = 1000) { hay(compose, ArranqueDePrueba.TEXTO_DEL_INICIO) || hay(compose, "No se ha podido") }
        }
        esperar(compose, 420, pausaMs = 1000) { "POST /resolve-panel" in CuentaDePrueba.central.requests }
    }
}
