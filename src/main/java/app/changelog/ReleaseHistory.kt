package app.changelog

import releases.ReleaseNoteEntry
import java.time.LocalDate

/** Historial de versiones de la app, de la más antigua a la más nueva, y su formato. */
object ReleaseHistory {
    val shortMonths = listOf("ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC")
    val longMonths = listOf(
        "enero", "febrero", "marzo", "abril", "mayo", "junio",
        "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre",
    )

    val versions: List<AppVersion> = listOf(
        AppVersion(
            "2.0.3",
            LocalDate.of(2026, 1, 1),
            "Versión instalada.",
            listOf(ReleaseNoteEntry("Actualizaciones dentro de la app", "Buscar, descargar e instalar desde Ajustes.", "")),
            2000300L,
        ),
    )

    /** Un punto que se muestra: el título y, si lo hay, su detalle. */
    data class Point(val title: String, val text: String?)

    fun toPoint(title: String, detail: String): Point = Point(title, detail.takeIf { it.isNotBlank() })
}
