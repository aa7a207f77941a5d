package com.dorvivik.core.network.update

/**
 * Prioridades soportadas en el manifiesto. Cada `ChannelInfo` declara una prioridad.
 */
enum class UpdatePriority(val raw: String) {
    SILENT("silent"),
    OPTIONAL("optional"),
    RECOMMENDED("recommended"),
    CRITICAL("critical"),
    FORCE("force");

    /**
     * Matching ignores case; null or unknown text falls back to OPTIONAL, not SILENT.
     */
    companion object {
        /** Valor desconocido o nulo → [OPTIONAL]. */
        fun fromRaw(raw: String?): UpdatePriority =
            entries.firstOrNull { it.raw.equals(raw, ignoreCase = true) } ?: OPTIONAL
    }
}
