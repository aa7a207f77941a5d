package app.telemetry

/** What went wrong with an install; [mensaje] is the event's message. */
enum class InstallStatus(val mensaje: String) {
    NO_COMPLETADA("no completada"),
    NO_INSTALADA("no instalada"),
    SIN_ESPACIO("sin espacio"),
    NO_HAY_INSTALADOR("no hay instalador"),
    APK_AUSENTE("apk ausente"),
}
