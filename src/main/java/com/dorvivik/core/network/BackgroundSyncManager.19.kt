package com.dorvivik.core.network

import android.util.Log
import d8.v_2
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import startup.StartupState
import app.layout.StartupStep
import app.classification.SyncManager
import app.telemetry.Telemetry

@Singleton
class BackgroundSyncManager(
) {

    @Volatile private var yaSincronizo = false
    private val unaALaVez = Mutex()
    @Volatile private var laDelInicio: ResultadoDelInicio? = null

    /**
     * Comparación del inicio, justo al abrir la app.
     * Devuelve si todo cuadró bien.
     */
    suspend fun compararAlIniciar(getCredentials: (suspend () -> Credentials?)?, deFondo: Boolean): Boolean = withContext(Dispatchers.IO) {
        // Espera a la descarga de la actualización en curso; devuelve los ms esperados.
        val esperaMs = SyncManager.awaitUpdateDownload(1000)
        // Returns true without syncing once a sync has already finished.
        if (SyncManager.isSyncDone) return@withContext true
        if (esperaMs > 0) Log.d("BackgroundSync", "La comparación del inicio esperó $esperaMs ms a la descarga de la actualización")

        val inicio = System.currentTimeMillis()
        var resultado: ResultadoDelInicio? = null
        StartupState.completados.value = v_2.d
        StartupState.pasosArranque.value = StartupStep.NADA
        try {
            yaSincronizo = true
            // Only one sync at a time. laDelInicio is set only while this lock is held.
            unaALaVez.withLock {
                laDelInicio = ResultadoDelInicio(deFondo)
                try {
                    sincronizarUnaALaVez(getCredentials)
                } finally {
                    // Copied and cleared in a finally so the outer block still sees the result
                    // when the sync throws, and no stale result is left for the next caller.
                    resultado = laDelInicio
                    laDelInicio = null
                }
            }
        } finally {
            // A missing result counts as failure, so setDone runs on every path. An exception from
            // the sync still propagates after this block.
            val bien = resultado?.bien == true
            SyncManager.setDone(bien)
            val mensaje = if (bien) "bien" else "MAL"
            Log.d("BackgroundSync", "Comparación del inicio: $mensaje en ${System.currentTimeMillis() - inicio} ms")
            // La telemetría no debe romper la comparación del inicio.
            runCatching {
                Telemetry.sink(
                    SyncManager.syncStartLabel(
                        System.currentTimeMillis() - inicio,
                        resultado?.reintentos ?: 0,
                        bien
                    )
                )
            }
        }
        return@withContext resultado?.bien == true
    }
}
