package contenido

import app.classification.Section

/** La sección del clasificador a la que pertenece una ficha, por el nombre guardado en la caché. */
object Categorias {
    fun categoriaDe(seccion: String?): Section? = Section.findByName(seccion)

    /** Lo adulto y lo 4K no sale en la pestaña TODO. */
    fun seExcluyeDeTodo(seccion: String?): Boolean = categoriaDe(seccion) in Section.excluded
}
