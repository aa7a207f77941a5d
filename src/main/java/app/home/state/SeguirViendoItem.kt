package app.home.state

/** Una fila de "Sigue viendo". */
data class SeguirViendoItem(
    val id: Int,
    val tipo: String,
    val nombre: String,
    val caratula: String?,
    val fraccion: Float,
    val etiqueta: String,
    /** El título ya no está disponible. */
    val noDisponible: Boolean,
)
