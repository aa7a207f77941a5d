package com.dorvivik.core.network.health

/**
 * Interfaz para reportar eventos de salud de la red.
 *
 * - [onServerUnreachable]: el servidor ha sido detectado como inalcanzable.
 * - [onServerReachable]: el servidor está alcanzable.
 */

interface NetworkHealthReporter {
    /**
     * Notifica que el servidor ha sido detectado como inalcanzable.
     */
    fun onServerUnreachable()

    /**
     * Notifica que el servidor está alcanzable (una llamada se completó).
     */
    fun onServerReachable()

    /**
     * Indica si el túnel está conectado. Se consulta ante cada fallo de red que
     * cuenta para la racha: si el túnel no está confirmado, el fallo no suma y la
     * racha se resetea.
     */
    fun tunnelConnected(): Boolean
}
