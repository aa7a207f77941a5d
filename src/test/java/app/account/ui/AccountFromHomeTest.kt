package app.account.ui

import com.dorvivik.app.ArranqueDePrueba.esperar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Mi cuenta, its devices and pairing, and About, from the launcher: the home's menu opens Mi cuenta. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AccountFromHomeTest : DesdeMiCuenta() {
    @Test fun myAccountShowsTheClientAndItsDevicesAndAboutListsTheLicences() {
        miCuenta()
        pulsar("Acerca de")
        esperar(compose, 10) { hay("LICENCIAS DE CÓDIGO ABIERTO") }
    }
}
