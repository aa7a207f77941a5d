package catalog

/** Tecla de dirección del mando en la rejilla de «Ver todos». */
enum class NavigationKey { ARRIBA, ABAJO, IZQUIERDA, DERECHA }
