package app.vpn2

/**
 * Configuración importada guardada.
 */
data class StoredConfig(
    val hasImportedConfig: Boolean,
    val importedConfigUri: String,
    val importedConfigName: String
)
