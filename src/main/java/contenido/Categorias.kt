package contenido

import app.classification.Section

/** La sección del clasificador a la que pertenece una ficha, por el nombre guardado en la caché. */
object Categorias {

    /** Lo adulto y lo 4K no sale en la pestaña TODO. */
    fun seExcluyeDeTodo(seccion: String?): Boolean = Section.findByName(seccion) in Section.excluded
}
