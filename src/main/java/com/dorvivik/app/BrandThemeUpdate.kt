package com.dorvivik.app

import app.ui4.Brand
import kotlinx.coroutines.CoroutineScope

/**
 * Publica [marca] en el estado observable `app.ui4.ColorUtils.themeState`.
 */
suspend fun CoroutineScope.alimentarTemaMarca(marca: Brand) { app.ui4.ColorUtils.themeState.value = marca }
