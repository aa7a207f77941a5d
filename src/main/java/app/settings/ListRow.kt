package app.settings

/**
 * One settings row; elegida indexes into opciones.
 */
data class ListRow(
    val clave: String,
    val titulo: String,
    val descripcion: String,
    val tipo: RowType,
    val opciones: List<Option> = emptyList(),
    val elegida: Int = 0,
) {
    val esAccionable: Boolean
        get() = !(tipo == RowType.INFO || opciones.isEmpty())

    override fun toString(): String =
        "Fila(clave=$clave, titulo=$titulo, descripcion=$descripcion, tipo=$tipo, opciones=$opciones, elegida=$elegida)"
}
