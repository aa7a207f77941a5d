package com.dorvivik.core.network.update

/**
 * Cómo se presenta una actualización al usuario: nada, como voluntaria o como obligatoria.
 */
object ModoDeActualizacion {

    enum class Modo { NADA, VOLUNTARIA, OBLIGATORIA }

    fun de(estado: UpdateState): Modo = when (estado) {
        is UpdateState.UpToDate -> Modo.NADA
        is UpdateState.Force -> Modo.OBLIGATORIA
        is UpdateState.Suggest -> de(estado.priority)
    }

    /** OPTIONAL, RECOMMENDED y CRITICAL entran igual: como actualización voluntaria. */
    fun de(prioridad: UpdatePriority): Modo = when (prioridad) {
        UpdatePriority.SILENT -> Modo.NADA
        UpdatePriority.OPTIONAL, UpdatePriority.RECOMMENDED,
        UpdatePriority.CRITICAL -> Modo.VOLUNTARIA
        UpdatePriority.FORCE -> Modo.OBLIGATORIA
    }

    fun apk(estado: UpdateState): ApkInfo? = when (estado) {
        is UpdateState.UpToDate -> null
        is UpdateState.Force -> estado.apk
        is UpdateState.Suggest -> estado.apk
    }

    /** Las notas de la versión, o null si no hay actualización. */
    fun notas(estado: UpdateState): String? = when (estado) {
        is UpdateState.UpToDate -> null
        is UpdateState.Force -> estado.releaseNotes
        is UpdateState.Suggest -> estado.releaseNotes
    }

    /** Importante es sólo la sugerencia con prioridad CRITICAL. */
    fun esImportante(estado: UpdateState): Boolean = estado is UpdateState.Suggest &&
            estado.priority == UpdatePriority.CRITICAL
}
