package com.dorvivik.core.network.cargador

/**
 * Lectura de la cabecera y del índice `idx1` de un fichero AVI para buscar
 * por tiempo.
 *
 * Funciones puras sin Android (alimentables con el `idx1` ya descargado).
 */
internal object IndiceAvi {

    /** Bandera AVIIF_KEYFRAME de una entrada `idx1`. */
    private const val KEYFRAME = 16L

    private fun fourcc(b: ByteArray, i: Int): String = String(b, i, 4, Charsets.US_ASCII)

    /**
     * Little-endian: bytes 01 02 00 00 give 0x0201 = 513.
     */
    private fun uint32(b: ByteArray, i: Int): Long =
        (b[i].toLong() and 0xFF) or
            ((b[i + 1].toLong() and 0xFF) shl 8) or
            ((b[i + 2].toLong() and 0xFF) shl 16) or
            ((b[i + 3].toLong() and 0xFF) shl 24)

    /** Pista de una entrada `idx1` ("NNdb"/"NNdc" = video, "NNwb" = audio). */
    private fun pistaDe(b: ByteArray, i: Int): Int {
        // Only two ASCII digits give a stream number ("01wb" gives 1). Anything else gives -1,
        // which matches no track index.
        val dd0 = b[i].toInt().toChar()
        val dd1 = b[i + 1].toInt().toChar()
        return if (dd0 in '0'..'9' && dd1 in '0'..'9') (dd0 - '0') * 10 + (dd1 - '0') else -1
    }

    private fun esVideo(pista: Int, b: ByteArray, i: Int): Boolean {
        if (pistaDe(b, i) != pista) return false
        val tipo = b[i + 2].toInt().toChar()
        return tipo == 'd' && (b[i + 3].toInt().toChar() == 'c' || b[i + 3].toInt().toChar() == 'b')
    }

    private fun esAudio(pista: Int, b: ByteArray, i: Int): Boolean =
        pistaDe(b, i) == pista &&
            b[i + 2].toInt().toChar() == 'w' &&
            b[i + 3].toInt().toChar() == 'b'

    /**
     * Cabecera resumida del AVI: dónde vive el `LIST movi`, dónde empieza el
     * `idx1`, y las pistas que usa el indexado por tiempo.
     */
    data class Cabecera(
        /** Offset del chunk `LIST movi`. */
        val moviLista: Long,
        /** Offset del chunk `idx1`, justo tras el `movi`. */
        val idx1: Long,
        val pistas: List<Pista>,
    )

    /**
     * Pista del `strh` de un `strl`, con lo mínimo para indexar por tiempo.
     * `tamanoMuestra` solo se guarda en pistas que no son de vídeo.
     */
    data class Pista(
        val esVideo: Boolean,
        val escala: Long,
        val ritmo: Long,
        val tamanoMuestra: Long,
        val inicio: Long,
    )

    /**
     * Lee la cabecera RIFF/AVI de [principio]. Null si no es RIFF/AVI, si el
     * `movi` no aparece dentro de lo descargado, si no hay pista de vídeo, si
     * el `idx1` caería fuera del RIFF o si el `hdrl` no se entiende o trae
     * `indx` (OpenDML).
     */
    fun cabecera(principio: ByteArray): Cabecera? {
        if (principio.size < 12) return null
        if (fourcc(principio, 0) != "RIFF" || fourcc(principio, 8) != "AVI ") return null
        /**
         * The RIFF size counts from byte 8, so this is the absolute end of the RIFF data.
         */
        val finRiff = 8 + uint32(principio, 4)

        val pistas = mutableListOf<Pista>()
        var i = 12
        while (i + 8 <= principio.size) {
            val id = fourcc(principio, i)
            val tam = uint32(principio, i + 4)
            if (id == "LIST" && i + 12 <= principio.size) {
                val tipo = fourcc(principio, i + 8)
                if (tipo == "movi") {
                    // Odd sizes carry one pad byte: tam 5 ends at i + 14. The idx1 is expected
                    // right there.
                    val finMovi = i + 8 + tam + (tam and 1L)
                    // destino needs a video track and an idx1 header that starts inside the RIFF.
                    if (pistas.none { it.esVideo } || finMovi >= finRiff) return null
                    return Cabecera(i.toLong(), finMovi, pistas)
                }
                if (tipo == "hdrl") {
                    // The hdrl walk is bounded by the downloaded bytes, not only by the declared
                    // size.
                    if (!leerHdrl(principio, i + 12, minOf(principio.size.toLong(), i + 8 + tam).toInt(), pistas)) {
                        return null
                    }
                }
            }
            if (tam < 0 || tam > Int.MAX_VALUE) return null
            // Clamping to the buffer size ends the loop when a chunk runs past what was
            // downloaded.
            i = minOf(i + 8L + tam + (tam and 1L), principio.size.toLong()).toInt() // padding byte de alineación
        }
        // Sin `movi` dentro de lo descargado.
        return null
    }

    /**
     * Lee los `strh` de cada `strl` de un `LIST hdrl`; false si hay `indx`
     * (OpenDML), un tamaño fuera de rango o una escala/ritmo nulos.
     */
    private fun leerHdrl(b: ByteArray, ini: Int, fin: Int, out: MutableList<Pista>): Boolean {
        var i = ini
        while (i + 8 <= fin) {
            val id = fourcc(b, i)
            val tam = uint32(b, i + 4).toInt()
            if (tam < 0) return false
            if (id == "LIST" && i + 12 <= fin && fourcc(b, i + 8) == "strl") {
                val finStrl = minOf(fin.toLong(), i + 8L + tam).toInt()
                var j = i + 12
                while (j + 8 <= finStrl) {
                    val idHijo = fourcc(b, j)
                    val tamHijo = uint32(b, j + 4).toInt()
                    if (tamHijo < 0) return false
                    if (idHijo == "indx") return false
                    if (idHijo == "strh" && j + 56 <= finStrl) {
                        // Datos del strh: fccType en 0, dwScale en 20, dwRate en 24,
                        // dwStart en 28, dwSampleSize en 44.
                        val tipo = fourcc(b, j + 8)
                        val escala = uint32(b, j + 28)
                        val ritmo = uint32(b, j + 32)
                        val inicio = uint32(b, j + 36)
                        val tamanoMuestra = uint32(b, j + 52)
                        // A zero escala or ritmo would divide by zero in destino.
                        if (escala <= 0 || ritmo <= 0) return false
                        out.add(
                            Pista(
                                esVideo = tipo == "vids", escala = escala, ritmo = ritmo,
                                tamanoMuestra = if (tipo != "vids") tamanoMuestra else 0L, inicio = inicio,
                            ),
                        )
                    }
                    j = minOf(j + 8L + tamHijo + (tamHijo and 1), finStrl.toLong()).toInt()
                }
            }
            i = minOf(i + 8L + tam + (tam and 1), fin.toLong()).toInt()
        }
        return true
    }

    /** Bytes del fichero desde los que reabrir para llegar a un instante. */
    data class Destino(
        /** Byte del keyframe de vídeo más cercano por detrás al instante pedido. */
        val videoByte: Long,
        /** Byte del primer audio que alcanza ese keyframe; null si no hay audio o no se encontró. */
        val audioByte: Long?,
        /** Índice del keyframe elegido entre los chunks de vídeo. */
        val clave: Long,
    ) {
        /** Primer byte a leer: el más atrás de los dos. */
        val primerByte: Long get() = minOf(videoByte, audioByte ?: videoByte)
    }

    /**
     * Traduce un instante [ms] a bytes mediante el `idx1` contenido en [cola]
     * (que empieza en el byte [colaDesde] del fichero): el último keyframe de
     * vídeo no posterior al instante y el primer audio que lo alcanza.
     * Null si el `idx1` no está en [cola] o no hay keyframe.
     */
    fun destino(c: Cabecera, cola: ByteArray, colaDesde: Long, ms: Long): Destino? {
        val rel = c.idx1 - colaDesde
        if (rel < 0 || rel + 8 > cola.size) return null
        val r = rel.toInt()
        if (fourcc(cola, r) != "idx1") return null
        val tam = uint32(cola, r + 4)
        if (r + 8 + tam > cola.size) return null
        // Each entry is 16 bytes: id at 0, flags at 4, offset at 8, size at 12. For example, tam
        // 160 gives 10 entries.
        val entradas = (tam / 16).toInt()
        if (entradas <= 0) return null
        // cabecera guarantees a video track, so this index is never -1. The list index is compared
        // with the NN digits of each entry, so the tracks must be in strl order.
        val pistaVideo = c.pistas.indexOfFirst { it.esVideo }
        val video = c.pistas[pistaVideo]
        val pistaAudio = c.pistas.indexOfFirst { !it.esVideo }
        val audio = c.pistas.getOrNull(pistaAudio)
        // Los offsets del idx1 son relativos al `movi` o absolutos, según el primero.
        val base = if (uint32(cola, r + 16) < c.moviLista) c.moviLista + 8 else 0L

        // Instante pedido en unidades de la pista de vídeo.
        val vsegs = video.ritmo * ms / (video.escala * 1000L) - video.inicio
        // With ritmo 25, escala 1, inicio 0 and ms 2000, vsegs is 50. Keyframes among video chunks
        // 0..50 qualify, and the last one wins.
        var videoByte = -1L
        var clave = -1L
        var videoI = 0L
        for (i in 0 until entradas) {
            val e = r + 8 + i * 16
            if (!esVideo(pistaVideo, cola, e)) continue
            // videoI counts only this track's video chunks, not all idx1 entries.
            if (videoI > vsegs) break // pasado el instante: el último keyframe cuenta
            if ((uint32(cola, e + 4) and KEYFRAME) != 0L) {
                videoByte = base + uint32(cola, e + 8); clave = videoI
            }
            videoI++
        }
        if (videoByte < 0) return null

        // Primer chunk de audio cuyo acumulado de muestras pasa el instante
        // del keyframe elegido.
        var audioByte: Long? = null
        if (audio != null) {
            val vsegAncla = video.inicio + clave
            // This converts the keyframe back to ms: inicio 0, clave 40, escala 1, ritmo 25 give
            // 1600 ms.
            val msAncla = vsegAncla * video.escala * 1000L / video.ritmo
            val asegsAncla = audio.ritmo * msAncla / (audio.escala * 1000L) - audio.inicio
            var asegsD = 0L
            for (i in 0 until entradas) {
                val e = r + 8 + i * 16
                if (!esAudio(pistaAudio, cola, e)) continue
                // With a fixed sample size, the chunk bytes divided by it give samples: 4096 / 4 =
                // 1024. Otherwise each chunk counts as one unit.
                asegsD += if (audio.tamanoMuestra > 0) uint32(cola, e + 12) / audio.tamanoMuestra else 1L
                if (asegsD > asegsAncla) {
                    audioByte = base + uint32(cola, e + 8)
                    break
                }
            }
        }
        // audioByte stays null when the accumulated audio never passes the anchor.
        return Destino(videoByte, audioByte, clave)
    }
}
