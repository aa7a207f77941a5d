package com.dorvivik.core.network

/** Comparacion al iniciar, con el valor por defecto del segundo parametro de compararAlIniciar. */
suspend fun BackgroundSyncManager.compararAlIniciarComparacion(getCredentials: suspend () -> Triple<String, String, String>?): Boolean =
    compararAlIniciar(getCredentials)
