package releases

/** Un punto de las novedades de una versión: su título, el detalle y una descripción corta. */
data class ReleaseNoteEntry(val title: String, val detail: String, val description: String)
