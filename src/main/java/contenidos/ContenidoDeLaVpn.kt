package contenidos

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import com.dorvivik.app.MainActivity
import com.dorvivik.app.MainScreenContent
import com.dorvivik.app.componer
import com.dorvivik.feature.update.PantallasDeActualizacion
import descargas.FaseDeDescarga

/**
 * What the connection screen shows under the VPN overlay (kind 2): the install-permission guide
 * while that permission is [faltantes], the forced update once its download is ready or failed
 * ([fase]); otherwise nothing, and the overlay shows the connection.
 */
class ContenidoDeLaVpn(
    val activity: MainActivity,
    val faltantes: State<*>,
    val fase: State<*>,
    val kind: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int): Unit = composer.componer {
        val faseActual = fase.value as FaseDeDescarga
        if (faltantes.value == true) {
            MainScreenContent(activity, 6, 0).invoke(currentComposer, 0)
        } else if (faseActual == FaseDeDescarga.LISTA || faseActual == FaseDeDescarga.FALLO) {
            PantallasDeActualizacion.Obligatoria(null, currentComposer, 0)
        }
        Unit
    }
}
