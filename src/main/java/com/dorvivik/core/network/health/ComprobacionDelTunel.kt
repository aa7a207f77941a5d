package com.dorvivik.core.network.health

/**
 * Comprobación acotada del túnel: si el panel responde y si hubo un saludo reciente.
 */
interface ComprobacionDelTunel {

    /**
     * ¿El panel responde hoy?
     */
    suspend fun panelResponde(): Boolean

    /**
     * ¿Hubo un saludo del túnel reciente?
     */
    fun saludoReciente(): Boolean

    /**
     * NINGUNA reports both checks as false, so callers using it see a tunnel that neither responds
     * nor was greeted recently.
     */
    companion object {
        /** La comprobación que siempre responde que no. */
        val NINGUNA: ComprobacionDelTunel = object : ComprobacionDelTunel {
            override suspend fun panelResponde() = false
            override fun saludoReciente() = false
        }
    }
}
