package app.telemetry

import com.dorvivik.core.common.telemetry.EtvLogEvent
import com.google.gson.Gson
import java.io.File

class LogFileStore(
    val file: File,
    val gson: Gson,
    private val warningSink: (String) -> Unit,
    private val droppedCountSink: (Int) -> Unit) {

    fun writeEntries(entries: ArrayList<EtvLogEvent>) {
        // An empty batch returns before any trim, so the file is only trimmed when something is
        // written.
        if (entries.isEmpty()) return
        file.parentFile?.mkdirs()

        // Cola con tope: al pasar de 2 MB se quedan solo la mitad más reciente de las líneas
        // (se descartan las más antiguas).
        if (file.exists() && file.length() > 2_097_152L) {
            // Si el recorte falla, se borra el archivo completo.
            runCatching {
                val lines = file.readLines().filter { it.isNotBlank() }
                // Starting at size / 2 keeps the newer half: with 5 lines, indices 2..4 stay and 2
                // are dropped.
                val kept = lines.subList(lines.size / 2, lines.size)
                file.writeText(kept.joinToString("\n", postfix = "\n"))
                val mensaje = "cola llena (${2_097_152L / 1024} KB): descartadas " +
                    "${lines.size - kept.size} entradas viejas"
                warningSink(mensaje)
                droppedCountSink(lines.size - kept.size)
            }.onFailure {
                // After a delete, the append below starts a fresh file.
                runCatching { file.delete() }
            }
        }
        // Una línea JSON por evento.
        file.appendText(entries.joinToString(separator = "") { gson.toJson(it) + "\n" })
    }

    fun readEvents(maxLines: Int): List<EtvLogEvent> {
        if (!file.exists()) return emptyList()
        return runCatching {
            file.readLines()
                .filter { it.isNotBlank() }
                .takeLast(maxLines)
                .mapNotNull { line -> runCatching { gson.fromJson(line, EtvLogEvent::class.java) }.getOrNull() }
        }.getOrDefault(emptyList())
    }

    /** Drops the events older than [days] days; a line whose time can't be read is kept. */
    fun purge(days: Int) {
        if (!file.exists()) return
        val limit = java.time.Instant.now().minus(java.time.Duration.ofDays(days.toLong()))
        val kept = file.readLines().filter { line ->
            line.isNotBlank() && runCatching {
                java.time.Instant.parse(gson.fromJson(line, EtvLogEvent::class.java).at).isAfter(limit)
            }.getOrDefault(true)
        }
        if (kept.isEmpty()) file.delete() else file.writeText(kept.joinToString("\n", postfix = "\n"))
    }
}
