package app.home

import android.view.KeyEvent
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.core.network.panel.CuentaDePrueba
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import session.AppSessionTracker

/**
 * The home after a run that didn't close (its session marker still there at the start): the close notice shows,
 * counted as shown today in «etv_cierre_memoria» with its pending marks dropped; OK on its «Entendido» closes it.
 */
class CloseNoticeFromStartTest : DesdeElInicio() {
    @Test fun theCloseNoticeShowsAndIsKeptAsShownToday() {
        val context = CuentaDePrueba.context
        // The marker as the last run left it, read as the app's start reads it (the test's application started first).
        File(context.filesDir, "etv_sesion_abierta").writeText("inicio|reposo|900|con_pantalla|1|nada|-1|-1")
        AppSessionTracker.checkPreviousSession(context)
        val memoria = context.getSharedPreferences("etv_cierre_memoria", 0)
        memoria.edit().putLong("pendiente_desde", 1L).putBoolean("pendiente_confirmado", true).commit()
        CuentaDePrueba.activada()
        ArranqueDePrueba.lanzar()
        esperar(compose, 120, pausaMs = 1000) { hay(compose, "La aplicación se cerró de forma inesperada") }
        assertEquals(LocalDate.now().toString(), memoria.getString("ultimo_dia_mostrado", null))
        assertFalse(memoria.contains("pendiente_desde") || memoria.contains("pendiente_confirmado"))
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { !hay(compose, "La aplicación se cerró de forma inesperada") && hay(compose, "Empezar") }
    }
}
