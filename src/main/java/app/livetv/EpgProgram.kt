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
)
