package app.schedule

import java.time.Instant

/** Tipo de un mensaje del centro de notificaciones; [label] lo nombra en la franja y en el diálogo del inicio. */
enum class NotificationStatus(val label: String) {
    INFO("INFO"),
    AVISO("AVISO"),
    IMPORTANTE("IMPORTANTE"),
    RESUELTO("RESUELTO"),
    MANTENIMIENTO("MANTENIMIENTO"),
    MANTENIMIENTO_PROGRAMADO("MANTENIMIENTO PROGRAMADO"),
}

/** Un mensaje del centro de notificaciones: un broadcast del panel o un mantenimiento. */
data class NotificationItem(
    val id: String,
    val status: NotificationStatus,
    val title: String,
    val message: String,
    val createdAt: Instant?,
    val expiresAt: Instant?,
)
