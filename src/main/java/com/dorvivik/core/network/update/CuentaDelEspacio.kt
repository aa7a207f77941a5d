package com.dorvivik.core.network.update

/**
 * Free and allocatable storage for the update. Measuring reads the disk, so on the main thread it
 * hands back the last snapshot and measures again in the background.
 */
class CuentaDelEspacio(
    private val enElHiloPrincipal: () -> Boolean,
    private val medirLibres: () -> Long?,
    private val medirAsignables: () -> Long?,
    private val enSegundoPlano: (suspend () -> Unit) -> Unit,
) {
    /** One measure: free bytes and bytes Android can still allocate (null: unknown). */
    data class Foto(val libres: Long?, val asignables: Long?)

    @Volatile
    var foto: Foto? = null
        private set

    fun medir(): Foto {
        if (enElHiloPrincipal()) {
            enSegundoPlano { foto = Foto(medirLibres(), medirAsignables()) }
            return foto ?: Foto(null, null)
        }
        return Foto(medirLibres(), medirAsignables()).also { foto = it }
    }

    fun libres(): Long? = medir().libres

    fun asignables(): Long? = medir().asignables
}
