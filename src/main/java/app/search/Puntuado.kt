package app.search

import com.dorvivik.core.network.cache.ResultadoBusqueda
import search.MatchLevel

/** Una fila del catálogo con su puntuación, el nivel de su nombre y el nombre comparado. */
data class Puntuado(val fila: ResultadoBusqueda, val puntaje: Int, val nivel: MatchLevel, val campo: String?)
