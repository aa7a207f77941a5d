package app.livetv

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.ceil
import kotlin.math.max

/**
 * Utilidades puras (sin estado compartido) para trabajar con programación EPG:
 * formato de hora, progreso, recorte de solapes y extracción de categorías.
 */
object ProgramUtils {

    /** Formateador de hora reutilizable (un `DateTimeFormatter` es thread-safe, así que se puede compartir sin riesgo). */
    val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

    /** Programa en emisión en el instante [now] (en segundos epoch). */
    fun findProgramAt(programs: List<EpgProgram>, now: Long): EpgProgram? =
        programs.firstOrNull { now in it.inicio until it.fin }

    /**
     * Categorías/género del programa en una sola línea separada por ", ".
     * Usa el campo `categoria` si está; si no, lo extrae de la parte anterior a "|"
     * en la primera línea de `descripcion`.
     */
    fun categoriesText(program: EpgProgram): String? {
        // A non-blank `categoria` wins. Otherwise the text before "|" in the first description
        // line is used, with a trailing "·" dropped. For example, "Bélico, Drama | +12" gives
        // "Bélico, Drama". With no "|" the result is null.
        val raw = program.categoria?.takeIf { it.isNotBlank() }
            ?: program.descripcion
                ?.lines()
                ?.firstOrNull()
                ?.takeIf { "|" in it }
                ?.substringBefore("|")
                ?.removeSuffix("·")
                ?: return null
        // Empty pieces are dropped, so input like " , ," returns null rather than an empty string.
        return raw.split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .joinToString(", ")
            .ifBlank { null }
    }

    /**
     * Cuenta atrás en mayúsculas: programa ya emitido, minutos que le quedan
     * o cuándo empieza.
     */
    fun countdownLabel(program: EpgProgram, now: Long): String {
        val inicioSegundos = program.inicio
        val finSegundos = program.fin
        return when {
            now >= finSegundos -> "YA EMITIDO"
            // The ceiling keeps the final seconds at "QUEDAN 1 MIN" instead of 0.
            now >= inicioSegundos ->
                "QUEDAN ${ceil(max(0L, finSegundos - now) / 60.0).toInt()} MIN"
            else -> {
                // Rounding up means 61 s left shows 2 MIN. At 3600 s the value reaches 60, so the
                // start time is shown instead.
                val minutos = ceil(max(0L, inicioSegundos - now) / 60.0).toInt()
                if (minutos < 60) "EMPIEZA EN $minutos MIN" else "EMPIEZA A LAS ${formatTimeSystemZone(inicioSegundos)}"
            }
        }
    }

    /** Rango del programa al estilo "HH:mm – HH:mm" en el huso horario del sistema. */
    fun timeRange(program: EpgProgram): String {
        val zone = ZoneId.systemDefault()
        val inicio = formatTime(program.inicio, zone)
        val fin = formatTime(program.fin, zone)
        return "$inicio – $fin"
    }

    /** Los próximos [limit] programas que empiezan tras [now], en orden cronológico. */
    fun getUpcomingPrograms(limit: Int, now: Long, programs: List<EpgProgram>): List<EpgProgram> =
        programs.filter { it.inicio > now }.sortedBy { it.inicio }.take(limit)

    /** Formatea un instante epoch como "HH:mm" en el huso horario [zone]. */
    fun formatTime(epochSeconds: Long, zone: ZoneId): String =
        timeFormatter.withZone(zone).format(java.time.Instant.ofEpochSecond(epochSeconds))

    /** Formatea un instante epoch como "HH:mm" en la zona horaria del sistema (azúcar sobre [formatTime]). */
    fun formatTimeSystemZone(epochSeconds: Long): String =
        formatTime(epochSeconds, ZoneId.systemDefault())

    /** Fracción (0f..1f) del programa ya emitido respecto a [now]. */
    fun progressFraction(program: EpgProgram, now: Long): Float {
        val inicio = program.inicio
        val fin = program.fin
        // A zero or negative duration returns 0, which avoids dividing by zero.
        if (fin <= inicio) return 0f
        val total = (fin - inicio).toFloat()
        // With inicio 1000, fin 4600 and now 2800, the result is 0.5. Before the start it clamps
        // to 0, and after the end to 1.
        return ((now - inicio).toFloat() / total).coerceIn(0f, 1f)
    }

    /**
     * Recorta cada programa para que no pise la hora de inicio del siguiente.
     * Descarta los programas sin duración y los que repiten hora de inicio.
     */
    fun trimOverlaps(programs: ArrayList<EpgProgram>): ArrayList<EpgProgram> {
        // Sorting is stable, so among programs sharing a start time the first one in input order
        // is kept.
        val ordenados = programs
            .filter { it.fin > it.inicio }
            .sortedBy { it.inicio }
            .distinctBy { it.inicio }
        val resultado = ArrayList<EpgProgram>()
        ordenados.forEachIndexed { index, program ->
            val siguiente = ordenados.getOrNull(index + 1)
            // Only the immediate next program is compared. For example, 10:00–11:30 followed by
            // one at 11:00 becomes 10:00–11:00. A new object is built, and the input entry is left
            // untouched.
            resultado += if (siguiente != null && siguiente.inicio < program.fin) {
                EpgProgram(
                    titulo = program.titulo,
                    inicio = program.inicio,
                    fin = siguiente.inicio,
                    descripcion = program.descripcion,
                    categoria = program.categoria,
                )
            } else {
                program
            }
        }
        return resultado
    }

    /**
     * Quita la primera línea si parece una cabecera de clasificación con "|"
     * (p.ej. "Bélico | +12").
     */
    fun parseCategories(description: String?): String? {
        if (description.isNullOrBlank()) return null
        val lines = description.lines()
        // Only the first line is checked for "|".
        val stripped = if ("|" in lines.first()) lines.drop(1).joinToString("\n") else description
        return stripped.trim().removeSuffix("·").trim().ifBlank { null }
    }
}
