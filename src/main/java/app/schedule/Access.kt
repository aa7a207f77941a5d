/*
 * Holds a titled access entry with an optional cifra and a punto flag, printed as Acceso.
 */
package app.schedule

data class Access(val titulo: String, val cifra: String?, val punto: Boolean) {
    override fun toString(): String = "Acceso(titulo=$titulo, cifra=$cifra, punto=$punto)"
}
