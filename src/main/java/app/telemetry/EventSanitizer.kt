/*
 * Filters and redacts telemetry events before they are queued. sanitize accepts only known kinds
 * with a non-blank timestamp, then checks each field. Strings are redacted by scrubValue, trimmed
 * to a per-key length, and dropped if outside a key's allowed values. Any string that still looks
 * secret rejects the whole event. Integers are range-checked, booleans pass, and any other value
 * type discards the event. A null result means the event is discarded.
 */
package app.telemetry

import com.dorvivik.core.common.telemetry.EtvLogEvent
import java.util.LinkedHashMap

internal object EventSanitizer {

    private const val MAX_STRING_LENGTH = 200
    private const val MAX_STACK = 4000
    private const val MAX_VERSION_CODE = 99_999_999L

    /**
     * Per-key string length caps; keys not listed use MAX_STRING_LENGTH of 200.
     */
    private val fieldLimits: Map<String, Int> = mapOf(
        "message" to 500,
        "stack" to MAX_STACK,
        "signal" to 32,
        "thread" to 64,
        "reason" to 200,
        "cid" to 16,
        "name" to 64,
        "scope" to 48,
        "codec" to 32,
        "resolution" to 16,
        "container" to 16,
        "phase" to 48,
        "perfil" to 128,
    )

    /**
     * For these keys a negative integer is clamped to zero rather than kept.
     */
    private val numericKeys = setOf(
        "stalls", "rebufferMs", "bufferMs", "pos", "kbpsBitrate", "kbpsMed",
        "kbpsMin", "kbpsPreStall", "bufferMinMs", "reopens", "droppedFrames",
        "dnsMs", "tcpMs", "tlsMs", "ttfbMs", "redirects",
        "ms", "count", "versionCode", "procesoS", "memMb", "heapMb",
        "vcDe", "vcA"
    )

    private val versionKeys = setOf("vcDe", "vcA")

    private val enumValues: Map<String, Set<String>> = mapOf(
        "player" to setOf("exoplayer", "libvlc", "otro"),
        "contentType" to setOf("directo", "pelicula", "serie", "otro"),
        "outcome" to setOf("ok", "fallo", "timeout", "cancelado", "vacio"),
        "target" to setOf("proveedor", "panel", "central", "actualizaciones", "otro"),
        "motivo" to ErrorReporter.MOTIVOS,
        "salida" to ErrorReporter.SALIDAS,
        "via" to ErrorReporter.VIAS,
    )

    /**
     * Lowercase substrings that mark credential text: scrubValue replaces them, and sanitize
     * rejects an event whose field still contains one.
     */
    private val secretKeys = listOf(
        "password", "passwd", "pwd=", "contraseña", "contrasena",
        "token=", "token:", "secret", "apikey", "api_key", "api-key",
        "authorization", "bearer ", "username=", "user=", "&pass", "?pass",
        "x-etv-log-key",
    )

    private val urlPattern = Regex(
        "(?i)(?:[a-z][a-z0-9+.\\-]*://|//|www\\.)[^\\s\"'<>()\\[\\]{},;]+" +
            "|(?i)\\b[a-z0-9\\-]+(?:\\.[a-z0-9\\-]+)*\\.(?:com|net|org|es|tv|io|xyz|top|club|me|cc|info|live|stream)\\b(?::\\d+)?(?:/[^\\s\"'<>()\\[\\]{},;]*)?"
    )

    private val ipPattern = Regex("\\b\\d{1,3}(?:\\.\\d{1,3}){3}(?::\\d{1,5})?\\b")

    private val credentialPattern = Regex(
        "(?i)\\b(?:password|passwd|pwd|pass|token|secret|api[_-]?key|auth(?:orization)?|user(?:name)?)\\b\\s*[=:]\\s*[^\\s&\"']+"
    )

    private val bearerPattern = Regex("(?i)\\bbearer\\s+\\S+")

    /**
     * Runs of 40 or more token characters count as secrets whatever their mix of characters.
     */
    private val tokenPattern = Regex("[A-Za-z0-9_\\-+/=]{40,}")

    private const val MIN_SECRET_RUN = 24
    private val base64Pattern = Regex("[A-Za-z0-9+/_=-]{$MIN_SECRET_RUN,}")

    // True when some long base64-like run in the text mixes digits and letters.
    private fun containsMixedToken(text: String): Boolean =
        base64Pattern.findAll(text).any { match ->
            match.value.any { it.isDigit() } && match.value.any { it.isLetter() }
        }

    fun sanitize(event: EtvLogEvent): EtvLogEvent? {
        if (event.kind !in EventTypes.eventTypes || event.at.isBlank()) return null

        val clean = LinkedHashMap<String, Any?>(event.fields.size)
        for ((k, v) in event.fields) {
            if (v == null) continue
            when (v) {
                is String -> {
                    // Redaction happens before the length cut, so the limit counts placeholders
                    // such as "[url]" rather than the original text.
                    val value = scrubValue(k, v)
                    val limit = fieldLimits[k] ?: MAX_STRING_LENGTH
                    val trimmed = value.trim().let { if (it.length > limit) it.take(limit) else it }
                    if (trimmed.isBlank()) continue
                    val lower = trimmed.lowercase()
                    // A hit in any of these checks discards the entire event, not just this field.
                    if (secretKeys.any { lower.contains(it) }) return null
                    if (urlPattern.containsMatchIn(trimmed)) return null
                    if (ipPattern.containsMatchIn(trimmed)) return null
                    if (tokenPattern.containsMatchIn(trimmed)) return null
                    // Only the stack key skips the mixed-run check, the same exemption scrubValue
                    // applies.
                    if (k !in descriptiveKeys && containsMixedToken(trimmed)) return null
                    val allowed = enumValues[k]
                    // A value outside the key's allowed set drops only this field, e.g. player
                    // "vlc" is omitted while "libvlc" is kept.
                    if (allowed != null && trimmed !in allowed) continue
                    clean[k] = trimmed
                }
                is Int, is Long -> {
                    val l = (v as Number).toLong()
                    // The field is dropped when httpCode is outside 0 to 599, codigo is outside
                    // ErrorReporter.CODIGO_RANGO, or a version key exceeds 99,999,999.
                    if (k == "httpCode" && l !in 0L..599L) continue
                    if (k == "codigo" && l !in ErrorReporter.CODIGO_RANGO) continue
                    if (k in versionKeys && l > MAX_VERSION_CODE) continue
                    if (k in numericKeys && l < 0L) {
                        // The clamp keeps the boxed type, so Int -1 becomes Int 0 and Long -1
                        // becomes 0L.
                        clean[k] = if (v is Int) 0 else 0L
                        continue
                    }
                    clean[k] = v
                }
                is Boolean -> clean[k] = v
                else -> return null
            }
        }
        // Action events survive with no fields left; any other kind left with nothing is
        // discarded.
        if (clean.isEmpty() && event.kind != "action") return null
        return event.copy(fields = clean)
    }

    private val descriptiveKeys = setOf("stack")

    fun scrubValue(clave: String, valor: String): String {
        var texto = valor.replace(urlPattern, "[url]")
        texto = texto.replace(bearerPattern, "[cred]")
        texto = texto.replace(credentialPattern, "[cred]")
        texto = texto.replace(ipPattern, "[ip]")
        texto = texto.replace(tokenPattern, "[token]")
        if (clave !in descriptiveKeys) {
            // Each 24-plus-character run is replaced only if it mixes digits and letters, so 26
            // plain letters stay, but the same run with one digit becomes "[token]".
            texto = base64Pattern.replace(texto) { match ->
                if (containsMixedToken(match.value)) "[token]" else match.value
            }
        }
        // Remaining marker substrings are replaced case-insensitively, e.g. "Password expired"
        // becomes "[cred] expired".
        for (secreto in secretKeys) {
            if (texto.contains(secreto, ignoreCase = true)) {
                texto = texto.replace(Regex(Regex.escape(secreto), RegexOption.IGNORE_CASE), "[cred]")
            }
        }
        return texto.trim()
    }
}
