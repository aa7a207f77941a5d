/*
 * An immutable title and text pair whose printed form starts with Error instead of ErrorInfo.
 */
package app.update

data class ErrorInfo(val titulo: String, val texto: String) {
    override fun toString(): String = "Error(titulo=$titulo, texto=$texto)"
}
