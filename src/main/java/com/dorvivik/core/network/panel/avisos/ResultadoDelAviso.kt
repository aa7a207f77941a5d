/*
 * A sealed set of three outcomes, so an exhaustive when must handle each one; Enviado and EnCola
 * have identical fields.
 */
package com.dorvivik.core.network.panel.avisos

import java.time.Instant

sealed interface ResultadoDelAviso {
    data class Enviado(
        val titulo: String,
        val detalle: String,
        val referencia: String? = null,
        val momento: Instant? = null,
    ) : ResultadoDelAviso

    data class EnCola(
        val titulo: String,
        val detalle: String,
        val referencia: String? = null,
        val momento: Instant? = null,
    ) : ResultadoDelAviso

    /**
     * Carries only a text, with no reference or time.
     */
    data class Rechazado(
        val texto: String,
    ) : ResultadoDelAviso
}
