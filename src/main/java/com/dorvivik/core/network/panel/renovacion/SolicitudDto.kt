/*
 * Holds optional request fields; every property is nullable and defaults to null.
 */
package com.dorvivik.core.network.panel.renovacion

data class SolicitudDto(
    val id: String? = null,
    val tipo: String? = null,
    val estado: String? = null,
    val venceAt: String? = null,
    val pedidaAt: String? = null,
)
