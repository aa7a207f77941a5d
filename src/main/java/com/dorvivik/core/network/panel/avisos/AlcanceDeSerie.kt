package com.dorvivik.core.network.panel.avisos

/**
 * A qué afecta un aviso de una serie: toda la serie, una temporada o un episodio concreto.
 */
sealed interface AlcanceDeSerie {
    /** Toda la serie. */
    data object TodaLaSerie : AlcanceDeSerie

    /** Toda una temporada. */
    data class Temporada(val numero: Int) : AlcanceDeSerie

    /** Un episodio concreto de una temporada. */
    data class Episodio(val temporada: Int, val numero: Int) : AlcanceDeSerie
}
