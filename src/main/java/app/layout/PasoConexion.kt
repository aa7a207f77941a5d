package app.layout

/** Pasos de la conexión cifrada, en el orden en que se muestran sus barras. */
enum class PasoConexion(val etiqueta: String) {
    RED("Red"),
    TUNEL("Túnel cifrado"),
    SERVIDOR("Servidor"),
}
