package com.dorvivik.core.network

import concurrency.MutexLock
import credentials.CredentialsReader
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.Volatile

/**
 * Sincroniza en SEGUNDO PLANO (sin bloquear la pantalla), una sola sincronizacion a la vez.
 */
@Singleton
class BackgroundSyncManager @Inject constructor() {

    // Solo deja correr una sincronizacion a la vez.
    private val unaALaVez = MutexLock()

    @Volatile
    private var yaSincronizo = false

    // Estado del ultimo arranque; null mientras no se conoce.
    @Volatile
    private var laDelInicio: ResultadoDelInicio? = null

    // Deja la sincronizacion para la siguiente entrada si el arranque fue de fondo y aun quedan pendientes.
    private fun dejarParaLaSiguiente(pendientes: Int): Boolean {
        // Reads the volatile field once so the null check and deFondo use the same value; it could
        // change between two reads, and Kotlin only smart-casts a local.
        val laDelInicio = laDelInicio
        return laDelInicio != null && laDelInicio.deFondo && pendientes > 0
    }

    private suspend fun syncAllFueraDeLaPantalla(getCredentials: CredentialsReader): Boolean {
        // Set before taking the lock, so it is already true while a caller waits on another sync.
        yaSincronizo = true
        unaALaVez.lock()
        try {
            return sincronizarUnaALaVez(getCredentials)
        } finally {
            // In finally so a failed or cancelled sync still releases the lock for the next
            // caller.
            unaALaVez.unlock(null)
        }
    }
}
