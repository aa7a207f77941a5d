package app.update.model

/** La fase que enseña la píldora: versión nueva, descargando, o lista para instalar. */
enum class PillPhase { NUEVA, DESCARGANDO, LISTA }
