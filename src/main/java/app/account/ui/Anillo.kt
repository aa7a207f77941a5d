package app.account.ui

/**
 * Plain value holder; equality and copy cover all four fields.
 */
data class Anillo(val fraccion: Float, val centro: String, val etiqueta: String, val tono: Tone)
