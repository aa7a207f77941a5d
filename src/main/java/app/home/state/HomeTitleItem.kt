package app.home.state

/** Un título de la pantalla de inicio. */
data class HomeTitleItem(
    val id: Int,
    val type: String,
    val name: String,
    val artwork: String?,
    val background: String?,
    val logo: String?,
    val rating: String?,
    val year: String?,
    val genres: List<String>,
    val synopsis: String?,
    val durationMinutes: Int
)
