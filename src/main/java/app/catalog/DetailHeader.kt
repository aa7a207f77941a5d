package app.catalog

data class DetailHeader(
    val logo: String?,
    val id: Int,
    val background: String?,
    val cover: String?,
    val synopsis: String?,
) {
    // Hash and text form start with the id, not with the first constructor argument.
    override fun hashCode(): Int {
        // A null field counts as 0. Every field but synopsis is followed by a multiply by 31, and
        // Int overflow wraps silently.
        var result = id.hashCode() * 31
        result = (result + (logo?.hashCode() ?: 0)) * 31
        result = (result + (background?.hashCode() ?: 0)) * 31
        result = (result + (cover?.hashCode() ?: 0)) * 31
        return result + (synopsis?.hashCode() ?: 0)
    }

    override fun toString(): String =
        "DetalleDeCabecera(id=$id, logo=$logo, fondo=$background, caratula=$cover, sinopsis=$synopsis)"
}
