package app.vpn2

/**
 * Configuración importada guardada.
 */
data class EncryptionVpnStoredConfig(
    val hasImportedConfig: Boolean,
    val importedConfigUri: String,
    val importedConfigName: String
)
