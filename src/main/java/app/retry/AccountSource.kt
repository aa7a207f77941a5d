package app.retry

/**
 * Why the app restarts itself: [key] goes into the restart history, the "etv_reinicio" extra
 * of the relaunch and the "reinicio:" telemetry actions.
 */
enum class AccountSource(val key: String) {
    ACTIVACION("activacion"),
    ACTUALIZACION_OBLIGATORIA("actualizacion_obligatoria"),
    CUENTA("cuenta"),
    CARGA_INICIAL("carga_inicial"),
    MODO_SEGURO("modo_seguro"),
    CONEXION_CIFRADA("conexion_cifrada"),
}
