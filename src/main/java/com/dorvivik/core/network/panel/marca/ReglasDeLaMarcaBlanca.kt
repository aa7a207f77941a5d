package com.dorvivik.core.network.panel.marca

import com.dorvivik.core.network.panel.ReglasDeRutasDelPanel

/**
 * La marca blanca que publica el panel en `GET /clients/me/marca`: el nombre (≤30),
 * el acento (`#RRGGBB`), el logo y el icono. Este módulo decide qué se acepta de eso.
 */
object ReglasDeLaMarcaBlanca {

    /** Lo leído: marca oficial, no se sabe, o con marca. */
    sealed interface Lectura {
        /** El cliente no tiene marca propia: se usa la oficial. */
        data object Oficial : Lectura

        /** No se pudo saber (respuesta de error o incompleta). */
        data object NoSeSabe : Lectura

        /** El cliente lleva su marca blanca. */
        data class ConMarca(val marca: MarcaBlanca) : Lectura
    }

    /** ¿Empiezan los bytes con la firma PNG? */
    fun esPng(bytes: ByteArray): Boolean =
        bytes.size > FIRMA_PNG.size && FIRMA_PNG.indices.all { bytes[it] == FIRMA_PNG[it] }

    /**
     * Lo leído de `GET /clients/me/marca`:
     *   - [Lectura.Oficial] = el panel dijo que no tiene marca;
     *   - [Lectura.NoSeSabe] = respuesta de error, sin cuerpo, o con nombre o acento inválidos;
     *   - [Lectura.ConMarca] = lleva su marca puesta.
     */
    fun leer(codigo: Int, cuerpo: MarcaRespuestaDto?): Lectura {
        // Checked before the 2xx range, so the panel's "no tiene" code gives the official brand,
        // not NoSeSabe.
        if (ReglasDeRutasDelPanel.noLaTiene(codigo)) return Lectura.Oficial
        if (codigo !in 200..299) return Lectura.NoSeSabe
        if (cuerpo == null) return Lectura.NoSeSabe

        // A 2xx body without marca means no own brand; only a missing body counts as unknown.
        val marca = cuerpo.marca ?: return Lectura.Oficial

        // Sin nombre o sin un acento válido, no se pinta.
        val nombre = marca.nombre?.trim()?.take(NOMBRE_MAX)?.trim()?.takeIf { it.isNotEmpty() }
            ?: return Lectura.NoSeSabe
        // Uppercased so "#a1b2c3" and "#A1B2C3" end up as the same value.
        val acento = marca.acento?.trim()?.takeIf { it.matches(ACENTO) }?.uppercase()
            ?: return Lectura.NoSeSabe

        return Lectura.ConMarca(
            MarcaBlanca(
                nombre = nombre,
                acento = acento,
                logo = pieza(marca.logo, LOGO),
                icono = pieza(marca.icono, ICONO),
            ),
        )
    }

    /**
     * Lee una pieza ([LOGO] o [ICONO]). Solo vale si su ruta es la propia del panel
     * para esa pieza, con a lo sumo una versión `v=...` como consulta.
     */
    fun pieza(dto: PiezaDto?, cual: String): PiezaDeMarca? {
        if (dto == null) return null
        val limpio = dto.url?.trim() ?: return null
        val ruta = limpio.substringBefore('?')
        // Exact match: for LOGO only "/clients/me/marca/logo" passes, and any prefix such as a
        // scheme or host makes it fail.
        if (ruta != "$RUTA/$cual") {
            return null
        }

        // Sin consulta, la ruta hace de versión; con consulta, solo se acepta `v=`.
        val consulta = limpio.substringAfter('?', "")
        val version =
            if (consulta.isEmpty()) {
                // With no query, the version is the path itself, e.g. "/clients/me/marca/icono".
                ruta
            } else if (
                consulta.startsWith("v=") &&
                consulta.substringAfter("v=").matches(VERSION)
                ) {
                // "v=a1" gives version "a1"; an empty value, extra parameters or non-alphanumerics
                // are rejected.
                consulta.substringAfter("v=")
            } else {
                return null
            }
        // El icono es siempre PNG; el logo trae su tipo y, sin tipo, se supone PNG.
        val tipo = when {
            // The icono's declared tipo is ignored.
            cual == ICONO -> TIPO_PNG
            dto.tipo == null -> TIPO_PNG
            else -> dto.tipo.trim().lowercase()
        }
        // Solo se aceptan PNG y SVG.
        if (tipo != TIPO_PNG && tipo != TIPO_SVG) return null

        // Keeps the trimmed url with its query, not just the path.
        return PiezaDeMarca(limpio, version, tipo)
    }

    /** Solo se pintan las piezas PNG. */
    fun sePinta(p: PiezaDeMarca?): Boolean = p?.tipo == TIPO_PNG

    /**
     * ¿Toca preguntar? Sí si nunca se preguntó, si el reloj fue hacia atrás o si
     * pasó [MS_ENTRE_PREGUNTAS] desde la última pregunta.
     */
    fun tocaPreguntar(ultimaMs: Long, ahoraMs: Long): Boolean =
        ultimaMs <= 0L || ahoraMs < ultimaMs || ahoraMs - ultimaMs >= MS_ENTRE_PREGUNTAS

    /** Máximo de bytes: 2 MiB. */
    const val BYTES_MAX = 2_097_152
    const val ICONO = "icono"
    const val LOGO = "logo"

    /** De a cuánta le damos en el reloj: cada 6 horas. */
    const val MS_ENTRE_PREGUNTAS: Long = 21_600_000

    /** 15 minutos. */
    const val MS_REINTENTO: Long = 900_000
    /**
     * The name is trimmed, cut to 30 characters and trimmed again, so a cut never leaves trailing
     * spaces.
     */
    const val NOMBRE_MAX = 30
    const val RUTA = "/clients/me/marca"
    const val TIPO_PNG = "image/png"
    const val TIPO_SVG = "image/svg+xml"
    private val ACENTO = Regex("^#[0-9A-Fa-f]{6}$")
    private val VERSION = Regex("^[0-9A-Za-z]{1,64}$")

    /** Los 8 bytes con que empieza todo PNG. */
    private val FIRMA_PNG = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)
}
