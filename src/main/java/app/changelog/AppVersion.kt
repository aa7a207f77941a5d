package app.changelog

import releases.ReleaseNoteEntry
import java.time.LocalDate

/** Una versión de la app en el historial de novedades. */
data class AppVersion(
    val name: String,
    val date: LocalDate?,
    val intro: String,
    val points: List<ReleaseNoteEntry>,
    val versionCode: Long = 0L,
)
