/*
 * Casts its single argument by kind (0 to Int, 1 to Boolean, any other to ResultadoBusqueda) and
 * passes it with key to block; a mismatched argument throws ClassCastException.
 */
package app.search

import com.dorvivik.core.network.cache.ResultadoBusqueda

class ValueForwarder(
    private val block: Function2<Any?, Any?, Unit>,
    private val key: String,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> block.invoke(key, p1 as Int)

            1 -> block.invoke(key, p1 as Boolean)

            else -> block.invoke(key, p1 as ResultadoBusqueda)
        }
    }
}
