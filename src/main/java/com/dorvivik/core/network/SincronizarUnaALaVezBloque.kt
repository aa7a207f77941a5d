package com.dorvivik.core.network

/**
 * Bloque que ejecuta sincronizarEnSuHilo con las credenciales dadas.
 */
suspend fun BackgroundSyncManager.sincronizarUnaALaVezBloque(getCredentials: suspend () -> Triple<String, String, String>?): Boolean =
    sincronizarEnSuHilo(getCredentials)
