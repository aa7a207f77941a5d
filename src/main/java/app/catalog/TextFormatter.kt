/*
 * Turns raw duration, rating and episode strings into Spanish display text, giving null or the
 * input when nothing parses.
 */
package app.catalog

import java.util.Locale

object TextFormatter {
    fun formatDuration(release: String, seconds: Int?): String? {
        val minutes: Int? = when {
            // Positive seconds are floored to minutes, so 5400 gives "1 h 30 min"; 30 seconds
            // gives 0 and then null, and release is not checked.
            seconds != null && seconds > 0 -> seconds / 60
            else -> {
                val raw = release.trim()
                when {
                    // The colon form is read as hours:minutes with seconds ignored, so "1:45:00"
                    // gives 105 minutes.
                    raw.matches(Regex("^\\d{1,2}:\\d{2}(:\\d{2})?$")) -> {
                        val p = raw.split(":").map { it.toInt() }
                        p[0] * 60 + p[1]
                    }
                    durationPattern.matches(raw) -> {
                        val match = durationPattern.find(raw)!!
                        val h = match.groupValues[1].toInt()
                        val m = match.groupValues[2].toIntOrNull() ?: 0
                        h * 60 + m
                    }
                    raw.contains(Regex("^\\d+\\s*min", RegexOption.IGNORE_CASE)) -> {
                        Regex("^\\d+").find(raw)?.value?.toInt()
                    }
                    raw.toIntOrNull() != null -> {
                        val value = raw.toInt()
                        // A bare number above 600 counts as seconds, so "7200" gives "2 h".
                        if (value > 600) value / 60 else value
                    }
                    else -> null
                }
            }
        }

        if (minutes == null || minutes <= 0) return null

        val h = minutes / 60
        val m = minutes % 60
        return when {
            h == 0 -> "$m min"
            m == 0 -> "$h h"
            else -> "$h h $m min"
        }
    }

    fun formatRating(raw: String): String? {
        val rating = raw.replace(',', '.').trim().toDoubleOrNull() ?: return null
        if (rating <= 0) return null
        // "7,3" gives 7.3, which is formatted with a dot under Locale.US and then shown as "★
        // 7,3".
        return "★ ${String.format(Locale.US, "%.1f", rating).replace('.', ',')}"
    }

    fun formatEpisodeTitle(raw: String): String {
        val trimmed = raw.trim()
        // "Show - S01E05" gives "Episodio 5".
        val m = episodePattern.find(trimmed)
        if (m != null) {
            val ep = m.groupValues[1].toInt()
            return "Episodio $ep"
        }
        // Otherwise text up to "- SxxEyy -" is cut, so "Show - S01E05 - Pilot" gives "Pilot".
        val cleaned = raw.replace(Regex("^.*?\\s*-\\s*S\\d+E\\d+\\s*-\\s*"), "").trim()
        return cleaned.ifBlank { raw }
    }

    private val durationPattern = Regex("""^(\d+)\s*h(?:\s*(\d+)\s*m(?:in)?)?$""")
    private val episodePattern = Regex("""^.*?-\s*S\d+E(\d+)$""")
}
