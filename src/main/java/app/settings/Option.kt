/*
 * Pairs an option's shown label with its stored value.
 */
package app.settings

data class Option(
    val label: String,
    val value: String,
) {
    override fun toString(): String = "Opcion(etiqueta=$label, valor=$value)"
}
