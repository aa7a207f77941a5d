package com.dorvivik.core.network.panel.linea

/**
 * Lo que contesta el panel sobre la línea, tal cual lo dice.
 */
data class LineaSegunElPanel(
    val estado: Estado,
    val conexionesActivas: Int? = null,
    val conexionesMaximas: Int? = null,
    /** ¿Llegó a contestar el panel con una respuesta válida? */
    val respondio: Boolean = false,
    /** Las conexiones de otros dispositivos de la línea; null si el panel no las da o son negativas. */
    val conexionesDeOtras: Int? = null,
) {
    enum class Estado { ACTIVA, CADUCADA, DESACTIVADA, DESCONOCIDO }

    /** null cuando el estado de la línea no se sabe. */
    val activa: Boolean? get() = when (estado) {
        Estado.ACTIVA -> true
        Estado.DESACTIVADA, Estado.CADUCADA -> false
        Estado.DESCONOCIDO -> null
    }

    /**
     * ¿Ya no cabe nadie más? Conexiones activas ≥ máximas. Sin los dos números, o con un máximo no positivo, no se afirma nada.
     */
    val llena: Boolean?
        get() {
            val activas = conexionesActivas ?: return null
            // A zero or negative maximum gives null rather than calling the line full. For
            // example, 3 active against 3 maximum gives true.
            val maximas = conexionesMaximas?.takeIf { it > 0 } ?: return null
            return activas >= maximas
        }

    companion object {
        /**
         * Here respondio is false and every count is null.
         */
        val NO_SE_SABE = LineaSegunElPanel(Estado.DESCONOCIDO)

        /** Solo una respuesta 2xx con cuerpo cuenta como contestación; lo demás es [NO_SE_SABE]. */
        fun de(codigo: Int, dto: LineaDto?): LineaSegunElPanel {
            // For example, a 204 with an empty body or a 404 both give NO_SE_SABE, with respondio
            // false.
            if (codigo !in 200..299 || dto == null) return NO_SE_SABE
            // Case and surrounding spaces are ignored. Unknown text becomes DESCONOCIDO, yet
            // respondio stays true.
            return LineaSegunElPanel(
                estado = when (dto.estado?.trim()?.lowercase()) {
                    "activa" -> Estado.ACTIVA
                    "desactivada" -> Estado.DESACTIVADA
                    "caducada" -> Estado.CADUCADA
                    else -> Estado.DESCONOCIDO
                },
                conexionesActivas = dto.conexionesActivas,
                conexionesMaximas = dto.conexionesMaximas,
                respondio = true,
                conexionesDeOtras = dto.conexionesDeOtras?.takeIf { it >= 0 },
            )
        }
    }
}
