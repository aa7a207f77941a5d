package app.livetv

/**
 * Estado de la pantalla del directo: la vista, las zonas de la lista y de la guía, la
 * categoría y el canal, el programa, el cursor y la ventana de la guía.
 */
data class EstadoDelDirecto(
    val modo: ViewMode,
    val zonaLista: ListZone,
    val categoria: Int,
    val canal: Int,
    val zonaGuia: GuideZone,
    val programa: Int,
    val programaInicio: Long,
    val cursor: Long,
    val ventana: Long,
    val guiaDesde: ViewMode,    // desde dónde se abrió la guía
    val info: AspectMode,
)
