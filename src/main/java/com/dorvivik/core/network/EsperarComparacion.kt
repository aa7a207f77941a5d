package com.dorvivik.core.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Espera a que termine la comparacion lanzada al iniciar.
 */
internal suspend fun CoroutineScope.esperarComparacion(comparacion: Deferred<*>) = comparacion.join()
