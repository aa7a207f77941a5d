package app.catalog

/** Opciones del menú de una carátula. */
enum class MenuOption { ABRIR_FICHA, GUARDAR, QUITAR_GUARDADO, QUITAR_DE_SEGUIR, MARCAR_VISTA, AVISAR }
