package com.dorvivik.app

import kotlinx.coroutines.withTimeoutOrNull

/** Renueva la guía con un límite de [tiempo] milisegundos. */
suspend fun EpgSyncer.tickConLimite(tiempo: Long) {
    // On timeout the renewal is cancelled and nothing is reported.
    withTimeoutOrNull(tiempo) { epgRepository.renovarSiToca() }
}

/** Procesa un tick de la guía con el valor recibido. */
suspend fun EpgSyncer.tickAviso(valor: Long) { refreshGuideStats(valor) }
