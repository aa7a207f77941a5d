package app.ui4

/**
 * Estilo de un botón de texto: PRINCIPAL va relleno con el acento, CRISTAL es translúcido y
 * PELIGRO va en rojo para las acciones que no tienen vuelta atrás.
 */
enum class ButtonStyle {
    PRINCIPAL,
    CRISTAL,
    PELIGRO,
}
