package com.dorvivik.core.network.red

import java.lang.ref.WeakReference
import okhttp3.ConnectionPool

/**
 * Los almacenes de conexiones de los clientes con puerta, para poder vaciarlos todos
 * de una vez.
 */
internal object AlmacenDelTunel {

    // Una referencia débil por cada almacén creado: el almacén se va con su cliente y
    // aquí solo queda el puntero vacío
    private val almacenes: MutableList<WeakReference<ConnectionPool>> = mutableListOf()

    @Synchronized
    fun nuevo(): ConnectionPool {
        // Cleared pointers are pruned on every creation so the list does not keep growing with
        // discarded clients.
        almacenes.removeAll { it.get() == null }
        return ConnectionPool().also { almacenes.add(WeakReference(it)) }
    }

    /**
     * Desaloja las conexiones de todos los almacenes vivos y devuelve cuántas tenían.
     */
    @Synchronized
    fun vaciar(): Int =
        almacenes.sumOf { referencia ->
            val almacen = referencia.get() ?: return@sumOf 0
            // The count is read before evicting; evictAll only closes idle connections, so busy
            // ones are counted but stay open.
            almacen.connectionCount().also { almacen.evictAll() }
        }.also {
            // Los punteros vacíos se quitan después de la pasada
            almacenes.removeAll { it.get() == null }
        }
}
