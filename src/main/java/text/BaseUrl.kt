package text

/** [url] sin los [separador] del final; null si no queda nada. */
fun baseUrlOf(url: String, separador: Char): String? = url.trimEnd(separador).takeIf { it.isNotBlank() }
