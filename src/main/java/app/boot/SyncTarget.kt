package app.boot

/** The background jobs that take turns after the first boot; each turn starts 5 s after the one before. */
enum class SyncTarget { COMPARACION, CLASIFICACION, CIFRAS, GUIA_DE_LA_FILA, GUIA_DE_FONDO }
