package migracion

import java.util.concurrent.CountDownLatch

/**
 * Compuerta de la migración de datos: mientras está [activa], quien abre la base del catálogo
 * espera a que [terminada] llegue a cero.
 */
object CompuertaDeMigracion {
    @Volatile
    var activa: Boolean = false

    val terminada: CountDownLatch = CountDownLatch(1)
}
