package app.catalog

/**
 * Accede al elemento del índice (comprobando el rango) y devuelve null.
 */
class ItemGetter(
    val kind: Int,
    val list: List<*>
) : Function1<Int, Any?> {
    override fun invoke(idx: Int): Any? {
        // An out-of-range idx throws here. The element itself is discarded.
        list[idx]
        return null
    }
}
