package catalogo

import app.classification.Section

/**
 * Pestañas del catálogo. TODO reúne las secciones de géneros y «otros»; cada una de las demás
 * muestra una sección del clasificador. ADULTO pide el PIN parental.
 */
enum class Pestana(val titulo: String, val section: Section?) {
    TODO("Todo", null),
    INFANTIL("Infantil", Section.INFANTIL),
    ANIMACION("Animación", Section.ANIMACION),
    DOCUMENTALES("Documentales", Section.DOCUMENTALES),
    PROGRAMAS_TV("Programas de TV", Section.PROGRAMAS_TV),
    UHD("4K UHD", Section.UHD),
    ADULTO("Adultos", Section.ADULTO)
}
