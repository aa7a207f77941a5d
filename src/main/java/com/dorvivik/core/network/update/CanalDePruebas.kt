package com.dorvivik.core.network.update

/**
 * Canal de pruebas.
 *
 * El dispositivo que no es probador sigue solo el canal normal: la hoja de
 * pruebas ni siquiera se lee para él.
 */
object CanalDePruebas {

    /**
     * Resultado de comprobar las hojas: la normal y el estado que se muestra,
     * que recuerda si de verdad se eligió la de pruebas.
     */
    data class Comprobacion(
        /** Lo que había en la hoja normal. */
        val manifiestoNormal: UpdateManifest?,
        /** Lo que debe VER ahora mismo. */
        val estado: UpdateState,
    )

    /**
     * @param leerNormal  lee la hoja normal. Se invoca siempre.
     * @param leerPruebas lee la hoja de pruebas. Se llama SOLO si decide un probador;
     *   si falla, se queda el resultado normal.
     * @param decidir     convierte un manifest en UpdateState.
     */
    suspend fun comprobar(
        probador: Boolean,
        leerNormal: suspend () -> UpdateManifest?,
        leerPruebas: suspend () -> UpdateManifest?,
        decidir: (UpdateManifest?) -> UpdateState,
    ): Comprobacion {
        /**
         * Not wrapped in runCatching, so a failure reading the normal sheet reaches the caller.
         */
        val normal = leerNormal()
        val estadoNormal = decidir(normal)

        // Cortocircuito: el equipo de producción NO pasa por aquí. No se lee la
        // hoja de pruebas ni se decide dos veces.
        if (!probador) return Comprobacion(normal, estadoNormal)

        /**
         * A throw or a null from the test sheet both fall back to the normal result.
         */
        val pruebas = runCatching { leerPruebas() }.getOrNull()
            ?: return Comprobacion(normal, estadoNormal)

        /**
         * If deciding on the test manifest throws, the null here makes elegir keep the normal
         * state.
         */
        val estadoPruebas = runCatching { decidir(pruebas) }.getOrNull()

        return Comprobacion(normal, elegir(estadoNormal, estadoPruebas))
    }

    /**
     * Se queda con el veredicto de pruebas cuando y solo cuando su APK es de
     * versión mayor que la que ya decidió la hoja normal. Si no lo es, se queda
     * la normal.
     *
     * Una sugerencia de pruebas solo sigue siendo sugerencia si la normal no
     * obliga; en otro caso se fuerza.
     */
    fun elegir(
        normal: UpdateState,
        pruebas: UpdateState?,
    ): UpdateState {
        if (pruebas != null) {
            val apkPruebas = ModoDeActualizacion.apk(pruebas)
            // No normal APK counts as version 0. Test wins only when strictly newer: 121 over 120
            // wins, 120 over 120 keeps normal.
            if (apkPruebas != null && apkPruebas.versionCode > (ModoDeActualizacion.apk(normal)?.versionCode ?: 0L)) {
                val notas = ModoDeActualizacion.notas(pruebas)
                // A newer test Suggest becomes Force when the normal state already forces.
                if (pruebas is UpdateState.Suggest && normal !is UpdateState.Force) {
                    return UpdateState.Suggest(apkPruebas, pruebas.priority, notas, true)
                }
                // The priority is always FORCE here, whatever the test state carried.
                return UpdateState.Force(apkPruebas, notas, UpdatePriority.FORCE, true)
            }
        }
        return normal
    }

    /** ¿El estado que se ofrece viene del canal de pruebas? */
    fun esDeLasPruebas(estado: UpdateState): Boolean = when (estado) {
        is UpdateState.Force -> estado.deLasPruebas
        is UpdateState.Suggest -> estado.deLasPruebas
        is UpdateState.UpToDate -> false
    }
}
