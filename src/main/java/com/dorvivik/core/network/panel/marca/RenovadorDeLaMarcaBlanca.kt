package com.dorvivik.core.network.panel.marca

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps the panel's white label fresh (BrandingRepository.renovador): it asks the panel every
 * [INTERVALO_MS], and again when the connection comes back if the panel last answered more than
 * [MINIMO_MS] ago; after each ask the saved white label is applied.
 */
class RenovadorDeLaMarcaBlanca(
    /** Suspends until the app may reach its servers. */
    private val listo: suspend () -> Unit,
    /** The clock, in epoch milliseconds. */
    private val reloj: () -> Any?,
    /** Asks the panel for the white label and saves it (MarcaBlancaDelPanel.refrescar). */
    private val refrescar: suspend () -> Any?,
    /** Suspends until the next sign that the connection came back. */
    private val siguienteAviso: suspend () -> Unit,
    /** Applies the saved white label as the app's brand. */
    private val aplicar: suspend () -> Unit,
) {
    private val unaPasada = Mutex()
    @Volatile private var ultimaMs = 0L

    private fun ahora() = reloj() as Long

    /** The periodic renewal, for as long as it runs. */
    suspend fun bucle() {
        while (true) {
            listo()
            pasada()
            delay(INTERVALO_MS)
        }
    }

    /** The renewals asked when the connection comes back, for as long as it runs. */
    suspend fun atender() {
        while (true) {
            siguienteAviso()
            listo()
            if (ahora() - ultimaMs >= MINIMO_MS) pasada()
        }
    }

    private suspend fun pasada() = unaPasada.withLock {
        // A failed ask keeps the saved white label; it is applied all the same. Only an answer of
        // the panel counts as the last ask (MarcaBlancaDelPanel.ultimaRespuesta: failures don't), so
        // the next sign that the connection came back asks again.
        if (runCatching { refrescar() }.getOrNull() == true) ultimaMs = ahora()
        aplicar()
    }

    companion object {
        const val INTERVALO_MS = 6 * 60 * 60_000L
        const val MINIMO_MS = 5 * 60_000L
        /** Signs of the connection that come within this wait fold into one. */
        const val ESPERA_MS = 3_000L
    }
}
