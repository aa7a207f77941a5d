package app.settings

data class Option(
    val etiqueta: String,
    val valor: String,
) {
    /**
     * Prints only these two fields, under the label Opcion.
     */
    override fun toString(): String = "Opcion(etiqueta=$etiqueta, valor=$valor)"
}
