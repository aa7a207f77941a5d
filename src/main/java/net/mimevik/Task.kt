package net.mimevik

/**
 * Tarea con nombre que se ejecuta desde una cola. [execute] devuelve un retraso en
 * nanosegundos hasta la próxima ejecución, o -1 para no repetirla.
 */
abstract class Task(
    val name: String,
    val daemon: Boolean
) {
    /**
     * Cola a la que pertenece la tarea, o null.
     */
    var group: ExclusionRules? = null

    /**
     * Momento de la próxima ejecución en nanosegundos; -1 si no está fijado.
     */
    var nextExecuteNanos: Long = -1L

    abstract fun execute(): Long

    /**
     * Final so subclasses cannot change it; every task prints only as its name.
     */
    final override fun toString(): String {
        return name
    }
}
