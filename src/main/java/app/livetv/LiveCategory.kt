/*
 * Models one live TV category with an id, a display name and two flags: one marks the recents
 * entry and one marks adult content. Equality and hashing compare all four fields, so equal values
 * match in sets and maps, and toString prints every field.
 */
package app.livetv

class CategoriaDelDirecto(
    val id: String,
    val nombre: String,
    val esRecientes: Boolean = false,
    val esAdultos: Boolean = false
) {

    override fun toString(): String {
        return "CategoriaDelDirecto(id=$id, nombre=$nombre, esRecientes=$esRecientes, esAdultos=$esAdultos)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoriaDelDirecto) return false

        if (id != other.id) return false
        if (nombre != other.nombre) return false
        if (esRecientes != other.esRecientes) return false
        if (esAdultos != other.esAdultos) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + nombre.hashCode()
        result = 31 * result + esRecientes.hashCode()
        result = 31 * result + esAdultos.hashCode()
        return result
    }
}
