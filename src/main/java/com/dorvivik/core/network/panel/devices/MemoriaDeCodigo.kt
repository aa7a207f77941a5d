package com.dorvivik.core.network.panel.devices

/**
 * Memoria de un código ya pedido al panel. Pura y sin Android: decide qué entra a la
 * memoria, cuándo fue canjeado y cuántos segundos quedan; la persistencia la hace quien la use.
 */
object MemoriaDeCodigo {

    /** Segundos restantes del code según cuánto hace que llegó. Clavado en 0, nunca negativo. */
    fun restante(r: CodigoRecordado, ahoraElapsedMs: Long, ahoraWallMs: Long): Int {
        val dtMono = ahoraElapsedMs - r.recibidoElapsedMs
        // Si el reloj de arranque retrocedió (reinicio), se usa la hora pared.
        val dt = if (dtMono >= 0) dtMono else ahoraWallMs - r.recibidoWallMs
        // If both clocks went backwards, no time counts as elapsed, so the full TTL remains.
        val transcurridoMs = if (dt >= 0) dt else 0L
        // Integer division truncates: TTL 600 with 125999 ms elapsed gives 600 - 125 = 475.
        return (r.ttlSeconds - transcurridoMs / 1000L).toInt().coerceAtLeast(0)
    }

    /**
     * ¿El contador de vinculados SUBIÓ desde que se pidió? Subió ⇒ alguien canjeó el code.
     * Si no se conoció el contador al pedir, no se puede probar nada: no se considera canjeado.
     */
    fun canjeado(r: CodigoRecordado, dispositivosAhora: Int?): Boolean {
        // With no starting count, a code can never be judged redeemed.
        val alPedir = r.dispositivosAlPedir ?: return false
        // An equal or lower count (a device unlinked meanwhile) is not a redemption.
        return dispositivosAhora != null && dispositivosAhora > alPedir
    }

    /**
     * Arma (o no) el registro de un código recién pedido. Null si el panel no entregó un
     * code no vacío. Si la caducidad falta o no es positiva se usa [ttlPorDefecto].
     * [CodigoRecordado.dispositivosAlPedir] sale de `respuesta.devices?.current`.
     */
    fun deRespuesta(
        panel: String,
        respuesta: PairingCodeResponse,
        ahoraElapsedMs: Long,
        ahoraWallMs: Long,
        ttlPorDefecto: Int = 600
    ): CodigoRecordado? {
        // A code of only spaces is rejected like an empty one.
        val code = respuesta.code?.takeIf { it.isNotBlank() } ?: return null
        // Zero or negative TTL falls back to the default, 600 seconds.
        val ttl = respuesta.ttlSeconds?.takeIf { it > 0 } ?: ttlPorDefecto
        return CodigoRecordado(
            panel = panel,
            code = code,
            ttlSeconds = ttl,
            recibidoElapsedMs = ahoraElapsedMs,
            recibidoWallMs = ahoraWallMs,
            dispositivosAlPedir = respuesta.devices?.current,
            codigosSinUsar = respuesta.codigosSinUsar
        )
    }

    /**
     * El code vigente que la puerta debe mostrar AHORA, o null: tiene que ser del mismo
     * [panel], seguir vivo y que nadie lo haya canjeado desde que se pidió.
     */
    fun vigente(
        r: CodigoRecordado?,
        panel: String?,
        ahoraElapsedMs: Long,
        ahoraWallMs: Long,
        dispositivosAhora: Int?
    ): CodigoVivo? {
        // A null panel never matches, even when a record exists.
        if (r == null || panel == null || r.panel != panel) return null
        val restante = restante(r, ahoraElapsedMs, ahoraWallMs)
        if (restante <= 0) return null
        if (canjeado(r, dispositivosAhora)) return null
        return CodigoVivo(r.code, null, restante)
    }
}
