/*
 * Holds a titled broadcast slot from inicio to fin, printed as Emision.
 */
package app.schedule

data class Broadcast2(val titulo: String, val inicio: Long, val fin: Long) {
    override fun toString(): String = "Emision(titulo=$titulo, inicio=$inicio, fin=$fin)"
}
