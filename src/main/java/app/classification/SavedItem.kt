package app.classification

/** Un contenido guardado. */
data class SavedItem(val contentId: Int, val updatedAt: Long, val contentType: String)
