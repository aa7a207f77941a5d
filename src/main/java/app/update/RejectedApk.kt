package app.update

/**
 * One rejected APK, identified by its version code and SHA-256 hash.
 */
data class Rechazada(
    val versionCode: Long,
    val sha256: String,
    val motivo: String,
    // Day of the rejection and how many times it was rejected that day.
    val dia: Long,
    val vecesDelDia: Int,
)
