/*
 * Decides whether the first diagnostic may be offered now by polling several app signals. After a
 * first wait of 8 s, it checks up to 24 times, 5 s apart. It returns true on the first round where
 * every condition holds, and otherwise gives up after about 128 s.
 */
package com.dorvivik.feature.profile

import androidx.lifecycle.ViewModel
import app.changelog.FileCacheStore
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.diagnostico.Diagnostico
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.vpn.BooleanControl
import tunnel.TunnelMonitor
import javax.inject.Inject

@HiltViewModel
class PrimerDiagnosticoViewModel @Inject constructor(
    private val diagnostico: Diagnostico,
    private val reproduccion: BooleanControl,
    private val novedades: FileCacheStore,
    private val sincronizacion: BackgroundSyncManager,
) : ViewModel() {

    /**
     * `true` cuando ya es un buen momento. `false` si tardó demasiado y hay que dejarlo pasar.
     */
    suspend fun esperarSuMomento(otraTarjetaDelante: () -> Boolean): Boolean {
        // When the first diagnostic is not due, it returns at once without waiting.
        if (!diagnostico.tocaElPrimero()) return false
        delay(PRIMER_TOQUE_DEMORADO)
        repeat(VENTANAS_DE_VIGILANCIA) {
            // Todas las señales se leen antes de decidir.
            val tocaElPrimero = diagnostico.tocaElPrimero()
            val tunelArriba = TunnelMonitor.checkTunnelNow()
            val reproduciendo = reproduccion.publicFlow.value
            val enCurso = diagnostico.enCurso
            val hayOtraTarjeta = otraTarjetaDelante() ||
                runCatching { novedades.pendiente() != null }.getOrDefault(false)
            val comparandoVod = sincronizacion.comparandoVod.value
            // The sync flag is read off the caller's thread, on the IO dispatcher.
            val preparando = withContext(Dispatchers.IO) {
                sincronizacion.getSincronizando()
            }
            // tocaElPrimero is checked again each round because it can change during the waits.
            if (tocaElPrimero &&
                tunelArriba &&
                reproduciendo == false &&
                !enCurso &&
                !hayOtraTarjeta &&
                !preparando &&
                !comparandoVod
            ) {
                return true
            }
            // This wait also follows the last failed round, before false is returned.
            delay(VENTANA_DE_VIGILANCIA)
        }
        return false
    }

    companion object {
        private const val VENTANAS_DE_VIGILANCIA = 24
        private const val PRIMER_TOQUE_DEMORADO = 8_000L
        private const val VENTANA_DE_VIGILANCIA = 5_000L
    }
}
