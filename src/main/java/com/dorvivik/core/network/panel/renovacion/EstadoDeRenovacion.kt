package com.dorvivik.core.network.panel.renovacion

import membership.renewal.ModoRuta
import membership.renewal.RenewalMemory
import membership.renewal.RenewalResponse

// Estado de renovación de una sesión: días hasta el vencimiento y la memoria de renovación.
data class EstadoDeRenovacion(
    val dias: Int? = null,
    val memoria: RenewalMemory = RenewalMemory(),
) {
    // Se ofrece renovar si vence dentro de 0..30 días, hay ruta y aún no hay respuesta.
    val miCuentaOfrece: Boolean
        get() {
            val d = dias
            // The range is inclusive: 0 (expires today) and 30 both offer renewal. A null or
            // negative day count never offers it.
            return d != null && d in 0..30 &&
                memoria.panel == ModoRuta.CON_RUTA &&
                memoria.response == RenewalResponse.NINGUNA
        }
}
