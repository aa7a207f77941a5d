package com.dorvivik.core.network.panel.top

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Estado: el top del panel para la cuenta activa.
 *
 * Se pide al panel una sola vez; las llamadas siguientes a [pedirUnaVez] no hacen
 * nada hasta que [olvidar] lo vuelva a permitir.
 */
@Singleton
class TopDelCatalogo @Inject constructor(
    private val panel: TopPorElPanel
) {

    private val _top = MutableStateFlow<TopDelPanel?>(null)
    val top: StateFlow<TopDelPanel?> = _top.asStateFlow()

    private val pedido = AtomicBoolean(false)
    private val cuenta = AtomicInteger(0)

    suspend fun pedirUnaVez() {
        // The flag flips before the request, so concurrent callers fetch once; a null result isn't
        // retried until olvidar.
        if (!pedido.compareAndSet(false, true)) return
        val esta = cuenta.get()
        val resultado = try {
            panel.consultar()
        } catch (e: CancellationException) {
            // A request cut short (the catalogue's wait ran out) lets the next call ask again.
            pedido.set(false)
            throw e
        }
        synchronized(this) {
            if (cuenta.get() == esta) _top.value = resultado
        }
    }

    /** Al cambiar de cuenta: lo de la anterior no pinta nada en la nueva. */
    fun olvidar() {
        // The value is cleared before the flag is released, so a fetch started after the reset
        // can't be overwritten with null.
        synchronized(this) {
            cuenta.incrementAndGet()
            _top.value = null
        }
        pedido.set(false)
    }
}
