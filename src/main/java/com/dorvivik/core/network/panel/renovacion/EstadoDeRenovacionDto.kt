package com.dorvivik.core.network.panel.renovacion

// Estado de renovación tal como lo devuelve GET /estado: vencimiento, renovación y baja.
data class EstadoDeRenovacionDto(
    val venceAt: String? = null,
    val renovacion: SolicitudDto? = null,
    val baja: SolicitudDto? = null,
)
