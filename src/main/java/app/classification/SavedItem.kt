package app.classification

/** Un contenido guardado. */
internal data class Guardado(val contentId: Int, val contentType: String, val updatedAt: Long)
