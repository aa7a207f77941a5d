/*
 * An immutable note text with a highlight flag whose printed form starts with Nota.
 */
package app.update

data class NoteItem(val texto: String, val destacada: Boolean) {
    override fun toString(): String = "Nota(texto=$texto, destacada=$destacada)"
}
