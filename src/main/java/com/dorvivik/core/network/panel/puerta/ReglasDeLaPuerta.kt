package com.dorvivik.core.network.panel.puerta

import java.net.UnknownHostException
import java.security.MessageDigest
import java.time.Instant

/**
 * Reglas puras de la puerta del aparato: canónicos que se firman, compases de consulta e
 * informe y validación de respuestas.
 */
object ReglasDeLaPuerta {

    /** Prefijo de versión de los canónicos. */
    const val VERSION = "etv-puerta-v1"

    /** Nombre de la cabecera que lleva la firma. */
    const val CABECERA_DE_LA_FIRMA = "x-etv-firma"

    /** Ventana de aceptación de la marca de tiempo de una respuesta: ±10 min. */
    const val VENTANA_MS = 10L * 60 * 1000

    /** Intervalo mínimo entre consultas: 5 min. */
    const val ENTRE_CONSULTAS_MS = 5L * 60 * 1000

    /** Intervalo mínimo entre informes: 30 min. */
    const val ENTRE_INFORMES_MS = 30L * 60 * 1000

    /** Límites de avisos, eventos y nodos. */
    const val MAXIMO_AVISOS = 5
    const val MAXIMO_EVENTOS = 30
    const val MAXIMO_NODOS = 10

    /**
     * Una respuesta solo se acepta si su firma es válida, `v` es 1, el reto devuelto es el
     * enviado y su marca de tiempo cae dentro de [VENTANA_MS] respecto a [ahoraMs].
     */
    fun aceptable(
        firmaValida: Boolean,
        v: Int?,
        reto: String?,
        retoEnviado: String,
        atIso: String?,
        ahoraMs: Long,
    ): Boolean {
        // The cheap checks run first. A null v or reto never matches 1 or retoEnviado, so the
        // response is rejected here.
        if (!firmaValida || v != 1 || reto != retoEnviado) return false
        // Instant.parse throws on null or malformed text. runCatching turns both cases into a
        // rejection instead of an exception.
        val en = runCatching { Instant.parse(atIso).toEpochMilli() }.getOrNull()
        // abs tolerates clock skew in either direction. With ahoraMs 1_000_000, a stamp 600_000 ms
        // earlier or later still passes, but 600_001 does not.
        return en != null && kotlin.math.abs(ahoraMs - en) <= VENTANA_MS
    }

    /** Estado del aparato devuelto por el panel. */
    enum class EstadoDelAparato {
        ACTIVO, DESVINCULADO, REVOCADO, CADUCADO, BLOQUEADO;
    }

    /** Traduce el estado textual del panel; null si no es uno conocido. */
    fun estadoDe(s: String?): EstadoDelAparato? = when (s) {
        "activo" -> EstadoDelAparato.ACTIVO
        "desvinculado" -> EstadoDelAparato.DESVINCULADO
        "revocado" -> EstadoDelAparato.REVOCADO
        "caducado" -> EstadoDelAparato.CADUCADO
        "bloqueado" -> EstadoDelAparato.BLOQUEADO
        else -> null
    }

    /** Canónico de la respuesta del panel. */
    fun canonicoDeRespuesta(reto: String, cuerpo: String): String =
        "$VERSION|respuesta|$reto|$cuerpo"

    /** Canónico del registro de llave. */
    fun canonicoDeLlave(dispositivo: String, reto: String): String =
        "$VERSION|llave|$dispositivo|$reto"

    /** Canónico de una petición firmada; los datos entran como su SHA-256 en hex. */
    fun canonicoDePeticion(accion: String, dispositivo: String, reto: String, datos: String): String =
        "$VERSION|$accion|$dispositivo|$reto|${sha256Hex(datos)}"

    /** Marca de la llave: host, dispositivo y SHA-256 en hex de la pública. */
    fun marcaDeLlave(hostDelPanel: String, dispositivo: String, publica: String): String =
        "$hostDelPanel|$dispositivo|${sha256Hex(publica)}"

    /**
     * Kotlin's toByteArray encodes UTF-8. Each byte, negative ones included, becomes two lowercase
     * hex digits, giving 64 characters.
     */
    fun sha256Hex(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /** ¿Le toca consultar? Nunca antes de [ENTRE_CONSULTAS_MS]. */
    fun tocaConsultar(ultimaMs: Long, ahoraMs: Long): Boolean =
        ultimaMs <= 0L || ahoraMs - ultimaMs >= ENTRE_CONSULTAS_MS

    /** ¿Le toca informar? Nunca antes de [ENTRE_INFORMES_MS]. */
    fun tocaInforme(ultimoMs: Long, ahoraMs: Long): Boolean =
        ultimoMs <= 0L || ahoraMs - ultimoMs >= ENTRE_INFORMES_MS

    /** Índice del primer nodo de [nuevos] que no está en [probados], o null si no hay ninguno. */
    fun primerNodoNuevo(nuevos: List<String>, probados: Set<String>): Int? =
        nuevos.indexOfFirst { it !in probados }
            .takeIf { it >= 0 }

    /** Reintentos máximos tras un [UnknownHostException]. */
    const val NOMBRE_OTRA_VEZ = 2

    /** Pausa entre reintentos. */
    const val ESPERA_TRAS_UN_NOMBRE_MS = 2500L

    /**
     * Ejecuta [paso] y lo reintenta solo ante [UnknownHostException], como mucho
     * [NOMBRE_OTRA_VEZ] veces y con una pausa de [ESPERA_TRAS_UN_NOMBRE_MS] entre intentos.
     * Cualquier otro error sale sin reintentar.
     */
    suspend fun <T> conElNombreOtraVez(
        esperar: suspend (Long) -> Unit,
        alReintentar: (intento: Int) -> Unit = {},
        paso: suspend () -> T,
    ): T {
        // This counts retries, not attempts. With NOMBRE_OTRA_VEZ at 2, paso runs at most three
        // times and pauses 2500 ms twice, 5 s in total.
        var intento = 0
        while (true) {
            try {
                return paso()
            } catch (e: UnknownHostException) {
                // The last UnknownHostException is rethrown unchanged, so callers see the original
                // cause.
                if (intento >= NOMBRE_OTRA_VEZ) throw e
                // The counter is incremented before alReintentar runs, so it receives 1, then 2.
                intento++
                alReintentar(intento)
                esperar(ESPERA_TRAS_UN_NOMBRE_MS)
            }
        }
    }
}
