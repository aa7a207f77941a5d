package app.telemetry

/** Where an installer notice comes from; [scope] is the event's scope. */
enum class InstallerSource(val scope: String) {
    ACTIVACION("instalacion.activacion"),
    INSTALADOR("instalacion.instalador"),
}
