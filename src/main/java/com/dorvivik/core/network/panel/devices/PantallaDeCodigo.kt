package com.dorvivik.core.network.panel.devices

/**
 * Política PURA de la pantalla de código. Decide qué mostrar al entrar: el bloqueo
 * del panel pisa al código vigente. Sin Android (testable en JUnit).
 */
object PantallaDeCodigo {

    sealed interface Accion {
        /** Hay código vigente y no hay bloqueo: mostrarlo. */
        data class Mostrar(val codigo: CodigoVivo) : Accion

        /** Hay bloqueo: no se muestra código; el vigente, si lo hay, viaja igual. */
        data class Bloqueado(val segundosRestantes: Int, val peldano: Int, val codigo: CodigoVivo?) : Accion

        /** No hay código que mostrar: generar. */
        object Pedir : Accion
    }

    /**
     * @param estado vigente y límite del panel; sin estado se usa el recordado.
     * @param recordado código de la sesión anterior, solo cuenta cuando no hay estado.
     */
    fun alEntrar(
        estado: ActivePairingCodeResponse?,
        recordado: CodigoVivo? = null,
    ): Accion {
        // Without panel state, the remembered code is shown only if its code is not blank. This
        // path never reports a block.
        if (estado == null) {
            val vivo = recordado.siVale()
            if (vivo != null) return Accion.Mostrar(vivo)
            return Accion.Pedir
        }
        val vivo = estado.activo.siVale()

        // El bloqueo manda sobre el código vigente.
        val limite = estado.limite
        // A block wins even over a live code, which still travels inside Bloqueado.
        if (limite != null && limite.bloqueado) {
            return Accion.Bloqueado(limite.segundosRestantes, limite.step, vivo)
        }
        if (vivo != null) return Accion.Mostrar(vivo)
        return Accion.Pedir
    }

    /** Vida del código al mostrarlo: su TTL si es positivo, si no `ttlPorDefecto`. */
    fun vidaRestante(codigo: CodigoVivo, ttlPorDefecto: Int = 600): Int {
        // A null, zero or negative TTL falls back to the default, so ttlSeconds -5 returns 600.
        val ttl = codigo.ttlSeconds?.takeIf { it > 0 } ?: ttlPorDefecto
        return ttl
    }
}
