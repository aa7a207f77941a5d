package app.livetv

/**
 * One programme entry of the EPG guide.
 */
data class EpgProgram(
    val titulo: String,
    val inicio: Long,
    val fin: Long,
    val descripcion: String?,
    val categoria: String?
) {
    // The guide screen's names for the same fields.
    val title: String get() = titulo
    val startTimestamp: Long get() = inicio
    val endTimestamp: Long get() = fin
    val description: String? get() = descripcion
}
