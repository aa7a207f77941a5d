package app.classification

/** Un título reciente candidato a una fila, con su año y cuándo se dio de alta. */
data class TitleCandidate(val id: Int, val name: String, val anio: Int?, val added: Long)
