package pantalla

/** Qué tipo de ficha está abierta. */
enum class TipoDeFicha { PELICULA, SERIE }

/** La ficha que se está mostrando: tipo, id, título y, en películas, el año. */
data class FichaEnPantalla(val tipo: TipoDeFicha, val id: Int, val titulo: String, val anio: String? = null)

/** Registro de las fichas abiertas, una por dueño (cada pantalla de ficha). */
object FichasEnPantalla {
    private val abiertas = LinkedHashMap<Any, FichaEnPantalla>()

    /** Las fichas abiertas, la más reciente al final. */
    @Synchronized
    fun abiertas(): List<FichaEnPantalla> = abiertas.values.toList()

    /** Anota la ficha de [dueno]; con null, la quita. */
    @Synchronized
    fun anotar(dueno: Any, ficha: FichaEnPantalla?) {
        abiertas.remove(dueno)
        if (ficha != null) abiertas[dueno] = ficha
    }

    @Synchronized
    fun quitar(dueno: Any) {
        abiertas.remove(dueno)
    }
}
