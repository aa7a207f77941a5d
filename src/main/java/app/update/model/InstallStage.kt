package app.update.model

/** Cómo acaba la instalación según el instalador del sistema: pulsando «Abrir», abriéndola a mano, o sola. */
enum class InstallStage { PULSANDO_ABRIR, ABRIENDOLA, SOLA }
