/*
 * Packs five settings into one list in parameter order. The list's layout matches the positions
 * SettingsMergeLambda reads from items.
 */
package app.settings

class StorageSettingsCollector : suspend (Long, Boolean, Boolean, Boolean, String) -> List<Any?> {
    override suspend operator fun invoke(
        cacheMaxBytes: Long,
        cacheWifiSoloAuto: Boolean,
        consentimientoReportes: Boolean,
        autoPlay: Boolean,
        calidadAuto: String,
    ): List<Any?> = listOf(cacheMaxBytes, cacheWifiSoloAuto, consentimientoReportes, autoPlay, calidadAuto)
}
