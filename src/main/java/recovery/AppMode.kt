package recovery

/** Los modos en que puede estar la app (el modo seguro tras varios cierres al abrirse). */
enum class AppMode { MODO_SEGURO }
