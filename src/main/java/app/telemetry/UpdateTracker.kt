package app.telemetry

import android.content.Context
import com.dorvivik.core.common.telemetry.EtvLogEvent
import java.io.File

/**
 * Cronómetro de actualización + avisos entre actualizaciones en disco.
 *
 * Hay dos instancias ([primary] y [secondary]); el estado vive en el companion y lo comparten ambas.
 * Cada instancia usa su propio candado (`synchronized` sobre sí misma).
 */
internal class UpdateTracker {

    /**
     * Guarda un aviso estructurado como una línea NDJSON. El archivo está **acotado** a 16 KB:
     * una vez lleno, no se escriben más avisos.
     */
    @Synchronized
    fun appendNotice(context: Context, event: EtvLogEvent) {
        // Cached in the companion, so later calls ignore their own context's filesDir.
        val file = noticeFile ?: File(context.filesDir, "etv_avisos_instalacion.ndjson").also { noticeFile = it }
        // Size is checked before writing, so the last notice can push the file past 16 KB.
        if (file.exists() && file.length() > 16_384L) return // lleno
        val json = buildString {
            append('{')
            append("\"at\":\"").append(event.at).append("\",")
            append("\"kind\":\"").append(event.kind).append("\"")
            event.fields.forEach { (k, v) ->
                append(",\"").append(k).append("\":")
                // Only Int, Long and Boolean are written unquoted; a Double or null value becomes
                // a quoted string.
                if (v is Int || v is Long || v is Boolean) append(v) else append("\"").append(v).append("\"")
            }
            append('}').append('\n')
        }
        file.appendText(json)
    }

    /**
     * Entrega UNA sola vez el tiempo transcurrido de la actualización; las llamadas siguientes
     * devuelven null. La bandera se marca antes de calcular el tiempo.
     */
    @Synchronized
    fun takeElapsed(now: Long, target: Long): Long? {
        if (elapsedConsumed) return null
        elapsedConsumed = true
        val s0 = startMs
        // A recorded start more than 15 s after target replaces it: startMs 40_000, target 20_000
        // and now 100_000 give 60_000.
        val real = if (s0 >= 0L && (s0 - target) > 15_000L) s0 else target
        // A clock earlier than the reference point yields 0, never a negative time.
        return (now - real).coerceAtLeast(0L)
    }

    internal companion object {
        @Volatile
        @JvmField
        var installLogged = false

        /** -1L: sin inicio registrado. */
        @Volatile
        @JvmField
        var startMs = -1L

        /** El tiempo ya se entregó (ver [takeElapsed]). */
        @Volatile
        @JvmField
        var elapsedConsumed = false

        /** Archivo de avisos, creado la primera vez en [appendNotice]. */
        @Volatile
        @JvmField
        var noticeFile: File? = null

        @JvmField
        val primary = UpdateTracker()

        @JvmField
        val secondary = UpdateTracker()

        /**
         * Si hay un inicio guardado, emite el tiempo total de la actualización (solo si el objetivo
         * guardado coincide con [versionA]) y el parcial de descarga, y limpia las llaves. Los
         * tiempos fuera de 0..24 h se descartan. Los errores se ignoran.
         */
        @JvmStatic
        fun recordUpdateTotal(context: Context, versionDe: Long, versionA: Long) {
            val now = System.currentTimeMillis()
            runCatching {
                val prefs = context.getSharedPreferences("etv_cronometro_actualizacion", Context.MODE_PRIVATE)
                val start = prefs.getLong("inicio_ms", 0L)
                // runCatching is inline, so this return exits recordUpdateTotal and leaves the
                // keys uncleared.
                if (start <= 0L) return
                val objetivo = prefs.getLong("objetivo_vc", -1L) // versión objetivo guardada al iniciar
                // 86_400_000 ms is 24 h. A target mismatch still clears the keys below, so both
                // timings are dropped.
                val total = if (start > 0L && objetivo == versionA) (now - start).takeIf { it in 0..86_400_000L } else null
                val descargada = prefs.getLong("descargada_ms", 0L)
                val descarga = if (start > 0L && descargada > 0L) (descargada - start).takeIf { it in 0..86_400_000L } else null
                // Se limpia antes de emitir.
                prefs.edit().clear().apply()
                if (total != null) {
                    val via = "de=$versionDe,a=$versionA"
                    Telemetry.logTiming(total, null, "actualizacion_total", via)
                    if (descarga != null) Telemetry.logTiming(descarga, null, "actualizacion_descarga", via)
                }
            }
        }

        /** Marca el fin de la descarga si hay un inicio guardado y aún no se había marcado. */
        @JvmStatic
        fun markDownloaded(context: Context) {
            val now = System.currentTimeMillis()
            runCatching {
                val prefs = context.getSharedPreferences("etv_cronometro_actualizacion", Context.MODE_PRIVATE)
                // Only the first mark after a start is kept; later calls do not move it.
                if (prefs.getLong("inicio_ms", 0L) > 0L && prefs.getLong("descargada_ms", 0L) == 0L) {
                    prefs.edit().putLong("descargada_ms", now).apply()
                }
            }
        }

        /** Inicia el cronómetro hacia la versión [targetVersion] y borra la marca de descarga previa. */
        @JvmStatic
        fun markStart(context: Context, targetVersion: Long) {
            val now = System.currentTimeMillis()
            runCatching {
                // Removing the old download mark keeps a previous attempt's time from being
                // measured against this new start.
                context.getSharedPreferences("etv_cronometro_actualizacion", Context.MODE_PRIVATE).edit()
                    .putLong("inicio_ms", now).putLong("objetivo_vc", targetVersion).remove("descargada_ms").apply()
            }
        }
    }
}
