package androidx.lifecycle

import com.dorvivik.app.BrandingRepository
import com.dorvivik.core.network.panel.marca.RenovadorDeLaMarcaBlanca
import kotlinx.coroutines.delay

/**
 * The app's zero-argument suspend blocks that R8 merged into one class; [kind] picks the body.
 * 6: the white label renewer's wait for the next sign on BrandingRepository.cableEntrante, with
 * the signs that follow within [RenovadorDeLaMarcaBlanca.ESPERA_MS] folded into it.
 */
class u0_2(private val owner: Any, private val kind: Int) : suspend () -> Unit {
    override suspend fun invoke() {
        when (kind) {
            6 -> {
                val cable = (owner as BrandingRepository).cableEntrante
                cable.receive()
                delay(RenovadorDeLaMarcaBlanca.ESPERA_MS)
                cable.tryReceive()
            }
            else -> throw IllegalStateException("u0_2: kind $kind")
        }
    }
}
