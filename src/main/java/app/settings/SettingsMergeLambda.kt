/*
 * Rebuilds a SettingsValues by keeping the five fields destructured from values and appending
 * fields read by position from two lists.
 */
package app.settings

class SettingsMergeLambda : suspend (SettingsValues, List<Any?>, List<Any?>) -> SettingsValues {
    override suspend operator fun invoke(values: SettingsValues, items: List<Any?>, specs: List<Any?>): SettingsValues {
        val (margenDirecto, margenPeliculas, activado, idiomaAudio, subtitulos) = values
        // items needs at least five entries, in the order Long, Boolean, Boolean, Boolean, String,
        // which matches StorageSettingsCollector's output. specs needs Long, Int, String, Boolean,
        // which matches PlayerPrefsCollector's output. A shorter list or a different type throws.
        return SettingsValues(
            margenDirecto,
            margenPeliculas,
            activado,
            idiomaAudio,
            subtitulos,
            (items[0] as Long),
            (items[1] as Boolean),
            (items[2] as Boolean),
            (items[3] as Boolean),
            (items[4] as String),
            (specs[0] as Long),
            (specs[1] as Int),
            (specs[2] as String),
            (specs[3] as Boolean),
        )
    }
}
