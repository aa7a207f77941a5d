@file:JvmName("DeviceKt")

package com.dorvivik.core.network.panel.devices

/** Devuelve la respuesta con su lista de dispositivos sin los huecos (null) que Gson deja donde el JSON trae `null`. */
internal fun DevicesResponse.sinHuecos(): DevicesResponse = copy(items = items.orEmpty().filterNotNull())

/**
 * Quita de la respuesta el dispositivo con [peerId] y descuenta uno del contador, sin
 * bajar de cero. Si no está en la lista, devuelve la misma respuesta.
 */
internal fun DevicesResponse.withoutPeer(peerId: Int): DevicesResponse {
    // The early return leaves the counter untouched when the peer is absent, so repeating the
    // removal never decrements twice.
    if (items.none { it.peerId == peerId }) return this
    // Only current drops; max is kept, and absent limits stay null.
    val limits = limits?.let { it.copy(current = (it.current - 1).coerceAtLeast(0)) }
    return copy(items = items.filterNot { it.peerId == peerId }, limits = limits)
}
