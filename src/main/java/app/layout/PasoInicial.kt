package app.layout

/** Pasos de la carga inicial, en el orden en que se muestran; etiqueta es el texto de su fila. */
enum class PasoInicial(val etiqueta: String) {
    CONEXION("Conexión cifrada"),
    ORGANIZANDO("Organizando el catálogo"),
    LISTO("Listo"),
}
