package app.catalog

/** mode 0 y 1 niegan el valor; los demás lo devuelven igual. */
class BooleanLambda(private val mode: Int) : suspend (Boolean) -> Boolean {
    /**
     * Modes 0, 1 and any negative mode negate. Modes 2 and above pass through.
     */
    override suspend fun invoke(it: Boolean): Boolean = if (mode < 2) !it else it
}
