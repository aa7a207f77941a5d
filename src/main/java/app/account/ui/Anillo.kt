package app.account.ui

/**
 * Plain value holder; equality and copy cover all four fields.
 */
data class Anillo(val fraccion: Float, val centro: String, val etiqueta: String, val tono: Tone)

/** Tono del anillo de caducidad: verde con más de 30 días, ámbar desde 15, rojo por debajo. */
enum class Tone { VERDE, AMBAR, ROJO }
