package app.ui4

/**
 * Textos de la pantalla de error por mantenimiento; solo la explicación varía.
 */
class MaintenanceMessage(val explicacion: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaintenanceMessage) return false
        return explicacion == other.explicacion
    }

    /**
     * Depends only on explicacion, as equals does.
     */
    override fun hashCode(): Int = explicacion.hashCode() + 330676583

    /**
     * motivo and titulo are fixed text here, not fields.
     */
    override fun toString(): String =
        "TextosDelMantenimientoEnError(motivo=MANTENIMIENTO, titulo=Mantenimiento en curso, explicacion=" +
            explicacion + ")"
}
