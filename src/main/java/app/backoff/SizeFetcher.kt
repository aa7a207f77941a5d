package app.backoff

/** Why a provider is held back; [label] names it in the telemetry actions. */
enum class SizeFetcher(val label: String) {
    TIEMPO_AGOTADO("tiempo_agotado"),
    CONEXION_RECHAZADA("conexion_rechazada"),
    ERROR_DEL_SERVIDOR("error_del_servidor"),
    NO_DISPONIBLE("no_disponible"),
    NO_ENCONTRADO("no_encontrado"),
    DEMASIADAS_PETICIONES("demasiadas_peticiones"),
    VUELTA_ESCALONADA("vuelta_escalonada"),
}
