/*
 * Holds one snapshot of the device: maker, model, Android version and SDK level, memory, free
 * space and 4K support, where a null value makes the matching check count as not measured.
 */
package app.diagnostics

/** Datos del aparato: fabricante, modelo, versión de Android, memoria, espacio y soporte 4K. */
data class DeviceReading(
    val manufacturer: String,
    val model: String,
    val android: String,
    val sdk: Int,
    val isFire: Boolean,
    val totalMemoryBytes: Long?,
    val freeMemoryBytes: Long?,
    val freeSpaceBytes: Long?,
    val hevc4kHardware: Boolean?,
    val screen4k: Boolean?,
) {
    /**
     * Replaces the generated text with Spanish labels but still prints all ten fields, in the
     * order they are declared.
     */
    override fun toString(): String =
        "LecturaDelAparato(fabricante=$manufacturer, modelo=$model, android=$android, sdk=$sdk, esFire=$isFire, " +
            "memoriaTotalBytes=$totalMemoryBytes, memoriaLibreBytes=$freeMemoryBytes, espacioLibreBytes=$freeSpaceBytes, " +
            "hevc4kPorHardware=$hevc4kHardware, pantalla4k=$screen4k)"
}
