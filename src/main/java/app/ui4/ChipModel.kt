package app.ui4

/**
 * Icono de un diálogo de mensaje. StatusIconPainter lo dibuja por su ordinal: escudo con
 * exclamación, señal tachada, calendario, descarga, candado y caja.
 */
enum class ChipModel {
    PROVEEDOR,
    SIN_SENAL,
    CALENDARIO,
    DESCARGA,
    CANDADO,
    CAJA,
}
