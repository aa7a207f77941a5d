package app.player

/** What follows the end of a title: the next episode, or back to its detail page. */
enum class AccionAlTerminar { SIGUIENTE_EPISODIO, VOLVER_A_LA_FICHA }
