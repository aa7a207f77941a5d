/*
 * Six settings tabs, each pairing a title with a one-line description. Rows are built by ordinal,
 * so inserting or moving an entry shifts the rows of every later tab.
 */
package app.settings

/** The settings tabs, in the order SettingsScreen builds their rows (by ordinal). */
enum class SeccionAjustes(val titulo: String, val descripcion: String) {
    REPRODUCCION("Reproducción", "Cómo empiezan y se ven las películas, las series y el directo."),
    DIRECTO("TV en directo", "Lo que se ve al cambiar de canal."),
    PARENTAL("Control parental", "Un PIN para el contenido para adultos."),
    PANTALLA("Pantalla y buscador", "El texto, las búsquedas y el tiempo del Inicio."),
    ALMACENAMIENTO("Almacenamiento", "El espacio que usan las carátulas y los fondos."),
    INACTIVIDAD("Inactividad", "Qué hace la app cuando nadie la usa."),
}
