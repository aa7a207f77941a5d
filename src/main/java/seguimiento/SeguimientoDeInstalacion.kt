package seguimiento

/** Where the last update install stands, for the reports made after it. */
object SeguimientoDeInstalacion {
    @Volatile
    var fase: String? = null

    @Volatile
    var detalle: String? = null

    /** Wall-clock end of the window in which the launched install is expected to end this process. */
    @Volatile
    var lanzadaHastaMs = 0L

    /** Called on each launch of the installer. */
    @Volatile
    var alLanzar: (() -> Unit)? = null

    fun marcar(fase: String, detalle: String?) {
        this.fase = fase
        this.detalle = detalle
    }
}
