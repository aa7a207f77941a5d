package app.livetv

/** The remote's keys that the live TV screen handles. */
enum class NavKey { ARRIBA, ABAJO, IZQUIERDA, DERECHA, OK, CANAL_MAS, CANAL_MENOS, ATRAS, MENU }
