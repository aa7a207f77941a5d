package com.dorvivik.core.security

/**
 * Claves usadas por el flujo de activación.
 */
object ActivationKeys {

    // --- Claves principales de activación ---
    const val KEY_ACTIVE_CODE = "active_code"
    const val KEY_ACTIVE_PANEL_URL = "active_panel_url"
    const val KEY_ACTIVE_INTENTO = "active_intento"

    // --- Claves criptográficas ---
    const val KEY_PANEL_PUBLIC_KEY = "panel_public_key"
    const val KEY_DEVICE_PUBLIC_KEY = "device_public_key"

    // --- Configuración del servicio ---
    const val KEY_SERVICE_CONFIG = "service_config"

    /**
     * Lookups match these string values, not the constant names, so changing one stops reads of
     * anything written under the old string.
     */
    const val KEY_ACTIVE_CODE_VALIDATED_AT_MS = "active_code_validated_at_ms"
}
