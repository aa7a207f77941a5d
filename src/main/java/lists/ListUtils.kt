package lists

object ListUtils {
    /** La lista sin los huecos (null) que Gson deja donde el JSON trae `null`. */
    fun <T> withoutGaps(lista: List<T?>): List<T> = lista.filterNotNull()
}
