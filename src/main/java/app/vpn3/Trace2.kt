/*
 * One remount summary: mounted and avoided counts plus the text TraceCollector built.
 */
package app.vpn3

data class Trace2(val mounted: Int, val avoided: Int, val text: String) {
    override fun toString(): String = "Rastro(montados=$mounted, evitados=$avoided, texto=$text)"
}
