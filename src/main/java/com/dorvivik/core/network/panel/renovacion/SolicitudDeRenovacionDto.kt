/*
 * Request body sent to the panel; tipo also names its single queue slot.
 */
package com.dorvivik.core.network.panel.renovacion

data class SolicitudDeRenovacionDto(
    val tipo: String,
    val confirmacion: String? = null,
    val appVersion: String? = null,
)
