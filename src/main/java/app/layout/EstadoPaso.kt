package app.layout

/** Estado de un paso de una lista de progreso. */
enum class EstadoPaso {
    HECHO,
    EN_CURSO,
    PENDIENTE,
}
