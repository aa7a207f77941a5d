package com.dorvivik.core.network.update

/**
 * Estado del check de actualizaciones.
 */
sealed class UpdateState {
    /** No hay update: versión al día, sin manifiesto o canal, o APK inválido. */
    object UpToDate : UpdateState()

    /**
     * Update sugerido (cualquier prioridad distinta de force).
     */
    data class Suggest(
        val apk: ApkInfo,
        val priority: UpdatePriority,
        val releaseNotes: String?,
        val deLasPruebas: Boolean = false,
    ) : UpdateState()

    /**
     * Update obligatorio. La app instalada está por debajo del mínimo o el canal
     * insiste en force.
     */
    data class Force(
        val apk: ApkInfo,
        val releaseNotes: String?,
        val priority: UpdatePriority = UpdatePriority.FORCE,
        val deLasPruebas: Boolean = false,
    ) : UpdateState()
}
