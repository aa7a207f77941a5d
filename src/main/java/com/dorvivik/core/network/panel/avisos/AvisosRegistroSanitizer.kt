package com.dorvivik.core.network.panel.avisos

import app.telemetry.EventSanitizer

// --- Sanitizador de los eventos del registro de avisos (AvisosRegistroSanitizer.kt) ---

/**
 * Sanea los valores de los eventos del registro de avisos con [EventSanitizer].
 */
class AvisosRegistroSanitizer : (String, String) -> String {
    /**
     * Passes both arguments unchanged; all sanitizing rules live in EventSanitizer.
     */
    override fun invoke(valor: String, captura: String): String = EventSanitizer.scrubValue(valor, captura)
}
