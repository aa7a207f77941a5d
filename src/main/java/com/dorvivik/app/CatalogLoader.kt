package com.dorvivik.app

import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.profile.DevicesViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import com.dorvivik.app.BrandingRepository as WhiteLabelController

/**
 * Sincroniza credenciales y después renueva la sesión de la guía si toca.
 * Devuelve el resultado de la renovación.
 */
suspend fun EpgSyncer.syncAndRenew() = run { syncCredentials(); epgRepository.renovarSiToca() }

/** Refresca la marca blanca del panel y devuelve su resultado. */
suspend fun WhiteLabelController.refreshBranding() = marca.refrescar()

/** ¿Hay contenido indexado? Suma los conteos del índice para el tipo actual (serie o no). */
suspend fun CatalogViewModel.hasSeriesCounts(): Boolean {
    // An empty map sums to 0, so no indexed sections gives false.
    return indice.getCountsBySection(esSerie).values.sumOf { it } > 0
}

/**
 * Only cargarCanales runs on the IO dispatcher; the caller resumes on its own context.
 */
suspend fun LiveTvViewModel.runOnIo() = withContext(Dispatchers.IO) { cargarCanales() }

/**
 * Pide la página de dispositivos de esta cuenta y la aplica al estado de la UI.
 * Devuelve false si la petición falla.
 */
suspend fun DevicesViewModel.fetchDevices(): Boolean {
    val r = devicesRepository.fetchDevicesPage()
    // On failure the UI state is left untouched.
    if (r.isFailure) return false
    // update re-reads the current state and may run applyPage more than once if another writer
    // races it.
    _uiState.update { it.applyPage(r.getOrThrow()) }
    return true
}

suspend fun InitialLoadViewModel.onConnectionRestored() = laConexionHaVuelto()
