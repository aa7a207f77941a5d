package wipers

/** Borra lo que una parte de la app guarda de la cuenta, cuando se limpia la cuenta. */
interface AccountWiper {
    /** El nombre con que se anota el borrado. */
    val nombre: String

    suspend fun wipe()
}
