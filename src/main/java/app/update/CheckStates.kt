package app.update

/** Estado de la comprobación a petición de una actualización (ErrorState e IdleState aparte). */
interface PageRequest

object UpdateChecking : PageRequest

data class UpdateUpToDate(val version: String) : PageRequest

data class UpdateAvailable(val versionName: String, val notes: String?) : PageRequest
