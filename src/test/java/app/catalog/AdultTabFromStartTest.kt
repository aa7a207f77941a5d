package app.catalog

import android.view.KeyEvent
import app.pinlock.PinLockManager
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test

/** The films catalogue's adult tab from the launcher: with a parental PIN set, it opens only once the PIN is typed. */
class AdultTabFromStartTest : DesdeElInicio() {
    private val grafo get() = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent

    /** The PIN on the dialog's keypad, a second after it showed (or was cleared), as a user reads it first. */
    private fun teclear(pin: String) {
        pasan(1)
        pin.forEach { pulsar(compose, it.toString()) }
    }

    /** From the start to the films catalogue, then from «Todo», the first tab, right to «Adultos», the last; OK asks for the PIN. */
    private fun hastaElPin() {
        pasan(2)
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 20) { hay(compose, "Otros") }
        repeat(6) { tecla(KeyEvent.KEYCODE_DPAD_RIGHT) }
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        esperar(compose, 10) { hay(compose, "Introduce tu PIN") }
    }

    @Test fun theAdultTabAsksForThePinAndOpensWithTheRightOne() {
        ArranqueDePrueba.hastaElInicio(compose)
        // The PIN set through the app's own lock (as Ajustes sets it), and one adult film stored since the last sync.
        runBlocking {
            (grafo.pinLockManager.get() as PinLockManager).guardarPin("4321")
            (grafo.catalogCacheDao.get() as CatalogCacheDao).insertVodBulk(listOf(VodCacheEntity(9001, "Noche roja (2020)", null,
                null, "10", "mp4", "Adultos", "Solo adultos.", null, null, "2020-01-01", null, 5400, "5", null, null, null,
                added = 1_700_000_000L, seccion = "ADULTO")))
        }
        hastaElPin()
        teclear("0000")
        esperar(compose, 5) { hay(compose, "PIN incorrecto") }
        assertFalse(hay(compose, "Noche roja"))
        teclear("4321")
        esperar(compose, 20) { !hay(compose, "Introduce tu PIN") && hay(compose, "Noche roja") }
    }

    @Test fun backOnThePinLeavesTheAdultTabUnselected() {
        ArranqueDePrueba.hastaElInicio(compose)
        runBlocking { (grafo.pinLockManager.get() as PinLockManager).guardarPin("4321") }
        hastaElPin()
        // Back twice: the first only takes focus from the keypad's key to the dialog, the second cancels it.
        tecla(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK)
        esperar(compose, 5) { !hay(compose, "Introduce tu PIN") }
        // Down to the rows and up again: focus is back on the open tab, where OK asks for no PIN.
        tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER)
        pasan(2)
        assertFalse(hay(compose, "Introduce tu PIN"))
    }
}
