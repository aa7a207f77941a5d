package com.dorvivik.core.network.panel.puerta

/**
 * Lo que la puerta ha visto del estado de la cuenta: bloqueada, caducada o
 * revocada, y cuándo deja de estarlo.
 */
interface EstadoDeLaCuentaPorLaPuerta {
    /**
     * Each state comes in pairs: one call marks it, its yaNo counterpart clears it.
     */
    fun bloqueada()
    fun yaNoBloqueada()
    fun caducada()
    fun yaNoCaducada()
    fun revocada()
    fun yaNoRevocada()
}
