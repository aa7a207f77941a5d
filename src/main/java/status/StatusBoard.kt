package status

import java.util.concurrent.ConcurrentHashMap

/** The last value each long task (such as the update's "descarga") reported, for the status screens. */
object StatusBoard {
    val valores = ConcurrentHashMap<String, Int>()

    fun put(tarea: String, valor: Int) {
        valores[tarea] = valor
    }
}
