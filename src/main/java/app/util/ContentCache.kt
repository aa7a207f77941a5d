/*
 * Keeps the Content most recently set for up to eight owner objects. Owners are keyed by object
 * identity rather than equals, and every change runs under one lock.
 */
package app.util

import java.util.IdentityHashMap

object ContentCache {
    private val entries = IdentityHashMap<Any, CacheEntry>()
    private var counter = 0L

    /**
     * Collapses each run of spaces, tabs or newlines into a single space, then trims both ends.
     */
    @JvmStatic
    fun normalizeSpaces(value: String): String =
        value.replace(Regex("\\s+"), " ").trim().toString()

    @Synchronized
    fun put(dueno: Any, content: Content?) {
        if (content == null) {
            entries.remove(dueno)
            return
        }
        // Un dueño ya registrado conserva su secuencia original.
        val sequence = entries[dueno]?.sequence ?: ++counter
        entries[dueno] = CacheEntry(content, sequence)
        // Conserva como máximo 8 entradas; descarta la de menor secuencia.
        var evict = entries.size > 8
        while (evict) {
            val menor = entries.entries.minByOrNull { it.value.sequence } ?: break
            entries.remove(menor.key) ?: break
            evict = entries.size > 8
        }
    }

    @Synchronized
    fun remove(dueno: Any) {
        entries.remove(dueno)
    }
}
