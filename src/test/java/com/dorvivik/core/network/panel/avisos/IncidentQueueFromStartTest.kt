package com.dorvivik.core.network.panel.avisos

import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.JsonParser
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * An incident report from the launcher that the panel holds back (a maintenance that blocks notices): it waits in
 * the queue, and once the panel takes notices again the repository's minute loop sends it, with the tunnel up all along.
 */
class IncidentQueueFromStartTest : DesdeElInicio() {
    private fun enfocado(texto: String) =
        esperar(compose, 20) { compose.onAllNodes(hasText(texto, substring = true) and isFocused()).fetchSemanticsNodes().isNotEmpty() }

    private fun enviados() = CuentaDePrueba.panel.cliente("cliente-de-prueba")?.get("avisosEnviados")?.asJsonArray?.toList().orEmpty()

    @Test fun aReportThePanelHeldBackIsSentByTheMinuteLoopOnceThePanelTakesNoticesAgain() {
        ArranqueDePrueba.hastaElInicio(compose)
        // «Cine», down into its rows, Menu: the cover menu; «Notificar incidencia» opens the report sheet.
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Ruta de sal")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MENU)
        enfocado("Abrir la ficha")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        enfocado("No carga")
        // The panel is in a maintenance that holds notices back: it answers 409 and the report stays queued.
        val ahora = Instant.now()
        CuentaDePrueba.panel.ponerMantenimientos(JsonParser.parseString(
            """[{"id":"m1","alcance":"todo","inicio":"${ahora.minusSeconds(60)}","fin":"${ahora.plusSeconds(3_600)}","mensaje":"Obras","bloqueaAvisos":true}]""",
        ).asJsonArray)
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        veo(ReglasDeAvisos.TEXTO_EN_COLA_TITULO)
        assertEquals(0, enviados().size)
        // The maintenance ends: within the loop's minute (real time: it waits on IO) the queued report reaches the panel.
        CuentaDePrueba.panel.ponerMantenimientos(com.google.gson.JsonArray())
        esperar(compose, 120, pausaMs = 1000) { enviados().size == 1 }
        assertEquals("no_carga", enviados().single().asJsonObject["motivo"].asString)
    }
}
