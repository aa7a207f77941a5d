package app.livetv

/**
 * One programme entry of the EPG guide.
 */
data class Programa(
    val titulo: String,
    val descripcion: String?,
    val inicio: Long,
    val fin: Long,
    val categoria: String?
)
