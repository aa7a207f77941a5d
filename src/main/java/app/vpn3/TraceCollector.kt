/*
 * Accumulates remount events into per-origin and per-state counts and emits them as one Trace2 at
 * most once a minute. Each record call tries a flush right away, and a successful flush clears
 * every counter. Both methods are synchronized, so counters and the last flush time change under
 * one lock.
 */
package app.vpn3

class TraceCollector {
    private val byOrigin = LinkedHashMap<String, Int>()
    private val byState = LinkedHashMap<String, Int>()
    private val greetings = ArrayList<String>()
    private var mountedCount = 0
    private var avoidedCount = 0
    private var lastFlushTime: Long? = null

    @Synchronized
    fun record(
        now: Long, origen: String, estadoAntes: String, edadDelSaludo: String, avoided: Boolean
    ): Trace2? {
        // An avoided event from "wifi" is keyed "evitado:wifi", so it is counted apart from a
        // mounted one.
        val k = (if (avoided) "evitado:" else "") + sanitize(20, origen)
        byOrigin[k] = (byOrigin[k] ?: 0) + 1
        val k2 = sanitize(16, estadoAntes)
        byState[k2] = (byState[k2] ?: 0) + 1
        if (greetings.size < 6) greetings.add(sanitize(8, edadDelSaludo))
        if (avoided) avoidedCount++ else mountedCount++
        return flush(now)
    }

    // Como mucho un resumen por minuto; al emitirlo se vacían los contadores.
    @Synchronized
    fun flush(now: Long): Trace2? {
        if (mountedCount + avoidedCount == 0) return null
        // A flush 0 to 59999 ms after the last one returns null and keeps the counts; a now
        // earlier than the last flush emits.
        if (lastFlushTime?.let { now - it in 0 until 60000 } == true) return null
        lastFlushTime = now
        val mounted = mountedCount
        val avoided = avoidedCount
        val s = byOrigin.entries.joinToString(",") { e -> "${e.key}:${e.value}" }
        val x = byState.entries.joinToString(",") { e -> "${e.key}:${e.value}" }
        val z = greetings.joinToString(",")
        val result = Trace2(
            mounted,
            avoided,
            "montados=$mounted;evitados=$avoided;origen=$s;antes=$x;saludo=$z".take(200)
        )
        byOrigin.clear();
        byState.clear(); greetings.clear()
        mountedCount = 0; avoidedCount = 0
        return result
    }

    companion object {
        /**
         * Keeps letters, digits and _-:+, cuts the result to i characters and turns an empty
         * result into "-"; sanitize(8, " a b!") gives "ab".
         */
        private fun sanitize(i: Int, s: String): String = buildString {
            for (c in s) if (c.isLetterOrDigit() || c == '_' || c == '-' || c == ':' || c == '+') append(
                c
            )
        }.take(i).ifEmpty { "-" }
    }
}
