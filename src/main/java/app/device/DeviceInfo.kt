package app.device

import config.DefaultManifestUrl

/** Datos del aparato y de la versión que Mi cuenta pasa a su UpdateInfo. */
object DeviceInfo {
    /** El manifiesto de actualizaciones que lee esta versión (el manifestUrl de UpdateInfo). */
    fun deviceLabel(): String = DefaultManifestUrl.URL
}
