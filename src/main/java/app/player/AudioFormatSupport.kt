package app.player

import android.content.Context
import android.media.AudioFormat
import android.media.MediaCodecList
import androidx.media3.exoplayer.audio.AudioCapabilities
import java.util.Locale

/**
 * Perfil compacto de los códecs de audio del dispositivo, con una letra por formato:
 * `a`=AC3, `e`=E-AC3, `j`=E-AC3 JOC, `4`=AC-4, `d`=DTS, `h`=DTS-HD, `t`=TrueHD.
 *
 * Dos partes: `dec=` los formatos con decodificador en MediaCodecList y `dir=` los encodings
 * que AudioCapabilities admite en la salida. Cada parte es `-` si no hay ninguno y `?` si su
 * consulta lanza; la otra parte se calcula igualmente.
 */
object AudioFormatSupport {

    /** (MIME, letra) de los formatos que pueden decodificarse. */
    private val MIME_CODES = listOf(
        "audio/ac3" to "a",
        "audio/eac3" to "e",
        "audio/eac3-joc" to "j",
        "audio/ac4" to "4",
        "audio/vnd.dts" to "d",
        "audio/vnd.dts.hd" to "h",
        "audio/true-hd" to "t",
    )

    /** (encoding, letra) de los formatos que pueden salir sin decodificar. */
    private val ENCODING_CODES = listOf(
        AudioFormat.ENCODING_AC3 to "a",
        AudioFormat.ENCODING_E_AC3 to "e",
        AudioFormat.ENCODING_E_AC3_JOC to "j",
        AudioFormat.ENCODING_DTS to "d",
        AudioFormat.ENCODING_DTS_HD to "h",
        AudioFormat.ENCODING_DOLBY_TRUEHD to "t",
    )

    fun describeCodecs(context: Context): String {
        val decoders = runCatching {
            // REGULAR_CODECS with encoders filtered out, so only decoders count toward dec.
            val seen = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .filter { !it.isEncoder }
                .flatMap { it.supportedTypes.map { t -> t.lowercase(Locale.ROOT) } }
                .toSet()
            // Both sides are lowercased so MIME case never hides a match; letters follow
            // MIME_CODES order, e.g. ac3 and eac3 decoders give "ae".
            MIME_CODES.filter { (mime, _) -> mime.lowercase(Locale.ROOT) in seen }
                .joinToString("") { (_, letter) -> letter }
        }.getOrDefault("?")
        val output = runCatching {
            val caps = AudioCapabilities.getCapabilities(context)
            // ENCODING_CODES has no AC-4 entry, so `4` can only appear in dec.
            ENCODING_CODES.filter { (encoding, _) -> caps.supportsEncoding(encoding) }
                .joinToString("") { (_, letter) -> letter }
        }.getOrDefault("?")
        // "?" is not empty and is kept; example: no decoders and AC3 plus E-AC3 output give
        // "dec=-;dir=ae".
        return "dec=${decoders.ifEmpty { "-" }};dir=${output.ifEmpty { "-" }}"
    }
}
