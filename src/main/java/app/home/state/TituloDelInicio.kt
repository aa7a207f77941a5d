package app.home.state

/** Un título de la pantalla de inicio. */
data class TituloDelInicio(
    val id: Int,
    val tipo: String,
    val nombre: String,
    val caratula: String?,
    val fondo: String?,
    val logo: String?,
    val nota: String?,
    val anio: String?,
    val generos: List<String>,
    val sinopsis: String?,
    val duracionMin: Int
)
