/*
 * Builds a SettingsValues from five settings, passed in the same order as its first five
 * constructor parameters. It is suspend only to fit the function type it implements.
 */
package app.settings

class SettingsCopyLambda : suspend (String, String, Boolean, String, String) -> SettingsValues {
    override suspend operator fun invoke(
        margenDirecto: String,
        margenPeliculas: String,
        activado: Boolean,
        idiomaAudio: String,
        subtitulos: String,
    ): SettingsValues = SettingsValues(
            margenDirecto,
            margenPeliculas,
            activado,
            idiomaAudio,
            subtitulos,
        )
}
