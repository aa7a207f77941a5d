/*
 * Acts as a one-argument callback whose behaviour is set by the constructor used: mode 0 fills a
 * LazyListScope with one keyed item per list element, mode 1 launches a coroutine that sends a
 * MotivoDeAviso through AvisosRepository, and mode 2 runs a two-entry PIN confirmation. The same
 * six generic fields hold different objects in each mode, and invoke casts them back according to
 * kind.
 */
package app.account.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.lifecycle.m0_2
import app.items.ItemHandler
import app.lists.ListController
import app.pinlock.PinLockManager
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.MotivoDeAviso
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import k0.t2_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The primary constructor is private, so kind is only ever 0, 1 or 2. Any change to argument order
 * in a secondary constructor must be matched by the casts in invoke.
 */
class AvisosLambda private constructor(
    private val kind: Int,
    private val scopeOrList: Any?,
    private val stateOrList: Any?,
    private val source: Any?,
    private val target: Any?,
    private val state: MutableState<*>,
    private val extra: Any?,
) : (Any?) -> Unit {

    /**
     * Builds mode 1; resultado is kept in state and listaError in extra.
     */
    constructor(
        scope: CoroutineScope,
        cargando: MutableState<Boolean>,
        repositorio: AvisosRepository,
        objetivo: ObjetivoDeAviso,
        resultado: MutableState<String?>,
        listaError: MutableState<String?>,
    ) : this(1, scope, cargando, repositorio, objetivo, resultado, listaError)

    /**
     * Builds mode 2; target holds pinManager and state holds intentos, which is not the parameter
     * order.
     */
    constructor(
        scope: CoroutineScope,
        primerPin: MutableState<String?>,
        mensaje: MutableState<String?>,
        intentos: MutableIntState,
        pinManager: PinLockManager,
        onListo: () -> Unit,
    ) : this(2, scope, primerPin, mensaje, pinManager, intentos, onListo)

    /**
     * Builds mode 0; lista goes to scopeOrList and otros to stateOrList.
     */
    constructor(
        lista: List<Any?>,
        texto: String,
        controller: ListController,
        otros: List<Any?>,
        indice: MutableIntState,
        handler: ItemHandler,
    ) : this(0, lista, otros, texto, controller, indice, handler)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val lista = scopeOrList as List<Any?>
                val texto = source as String
                val controller = target as ListController
                val otros = stateOrList as List<Any?>
                val indice = state as MutableIntState
                val handler = extra as ItemHandler
                val scope = o as LazyListScope
                // Lazy list keys must be unique, so every element of lista has to give
                // ListKeyLambda a distinct key.
                val clave = ListKeyLambda(3)
                scope.items(
                    count = lista.size,
                    key = { index -> clave(lista[index]) },
                    contentType = { null },
                    itemContent = composableLambdaInstance(
                        -1091073711,
                        true,
                        ListItemLambda(lista, texto, controller, lista, otros, indice, handler)
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
            }
            1 -> {
                val scope = scopeOrList as CoroutineScope
                val cargando = stateOrList as MutableState<Boolean>
                val repositorio = source as AvisosRepository
                val objetivo = target as ObjetivoDeAviso
                val listaError = extra as MutableState<String?>
                val motivo = o as MotivoDeAviso
                // A call made while cargando is true is dropped, so repeated taps cannot start a
                // second request. The flag is set before the launch so the guard holds at once.
                if (!cargando.value) {
                    cargando.value = true
                    scope.launch(block = t2_2(repositorio, objetivo, motivo, state, listaError, cargando, null))
                }
            }
            else -> {
                val scope = scopeOrList as CoroutineScope
                val primerPin = stateOrList as MutableState<String?>
                val mensaje = source as MutableState<String?>
                val intentos = state as MutableIntState
                val pinManager = target as PinLockManager
                val onListo = extra as () -> Unit
                val pin = o as String
                val expected = primerPin.value
                // On the first entry the PIN is remembered and the attempt is counted. For
                // example, entering 1234 with intentos at 0 leaves primerPin at 1234 and intentos
                // at 1.
                if (expected == null) {
                    primerPin.value = pin
                    mensaje.value = null
                    intentos.intValue = intentos.intValue + 1
                } else if (expected != pin) {
                    primerPin.value = null
                    mensaje.value = "No coinciden · empieza otra vez"
                    intentos.intValue = intentos.intValue + 1
                } else {
                    scope.launch(
                        block = m0_2(pinManager, pin, onListo, primerPin, mensaje, intentos, null, 11)
                    )
                }
            }
        }
    }
}
