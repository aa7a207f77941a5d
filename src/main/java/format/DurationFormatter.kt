package format

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Texto del próximo intento automático, a partir de su momento en ms. */
object DurationFormatter {
    private val hora = DateTimeFormatter.ofPattern("HH:mm:ss")

    fun format(atMs: Long): String =
        "(nuevo intento a las ${hora.format(Instant.ofEpochMilli(atMs).atZone(ZoneId.systemDefault()))})"
}
