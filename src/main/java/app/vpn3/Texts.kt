/*
 * Holds the title, message and optional action, button and help text shown for one notice.
 */
package app.vpn3

import connection.MessageAction as Action

data class Texts(
    val title: String,
    val message: String,
    val action: Action?,
    val button: String?,
    val help: String?
) {
    override fun toString(): String =
        "Textos(titulo=$title, mensaje=$message, accion=$action, boton=$button, ayuda=$help)"
}
