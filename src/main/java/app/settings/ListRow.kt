/*
 * Describes one settings row, its options and which option is chosen.
 */
package app.settings

data class ListRow(
    val id: String,
    val title: String,
    val description: String,
    val type: RowType,
    val options: List<Option> = emptyList(),
    val selectedIndex: Int = 0,
) {
    /**
     * False for INFO rows and for any row with no options.
     */
    val isActionable: Boolean
        get() = !(type == RowType.INFO || options.isEmpty())

    override fun toString(): String =
        "Fila(clave=$id, titulo=$title, descripcion=$description, tipo=$type, opciones=$options, elegida=$selectedIndex)"
}
