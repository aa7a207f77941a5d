package app.schedule

import java.time.Instant

/** Tipo de un mensaje del centro de notificaciones. */
enum class NotificationStatus { INFO, AVISO, IMPORTANTE, RESUELTO, MANTENIMIENTO, MANTENIMIENTO_PROGRAMADO }

/** Un mensaje del centro de notificaciones: un broadcast del panel o un mantenimiento. */
data class NotificationItem(
    val id: String,
    val status: NotificationStatus,
    val title: String,
    val message: String,
    val createdAt: Instant?,
    val expiresAt: Instant?,
)
