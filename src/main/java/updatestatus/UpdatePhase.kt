package updatestatus

/** Lo que enseña la pantalla de modo seguro de la actualización. */
enum class UpdatePhase { BUSCANDO, AL_DIA, HAY_VERSION, DESCARGANDO, LISTA, FALLO }

/** El texto de estado de una fase y la etiqueta de su botón (null: sin botón, se enseña el progreso). */
data class StatusTexts(val message: String, val buttonLabel: String?)
