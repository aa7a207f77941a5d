@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.catalog.sync

import com.dorvivik.feature.splash.SplashViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Estado de continuación de SplashViewModel.leer: guarda las variables
// intermedias y el resultado para reanudar la llamada suspendida.
class LeerContinuation(
    val viewModel: SplashViewModel,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var onResult: Function1<Any?, *>? = null
    var key: String? = null
    var source: LoadFlags? = null
    var startTime: Long = 0L
    var offset: Int = 0
    var count: Int = 0
    var step: Int = 0
    var index: Int = 0
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Se guarda el valor crudo; leer comprueba el fallo al reanudar.
        val lastResult = result.value
        this.result = lastResult
        // Setting the sign bit marks this call to leer as a resumption, so it continues from the
        // step kept in label instead of starting afresh.
        val newBits = this.label or Int.MIN_VALUE
        this.label = newBits
        // The suspended state travels in this object, passed last, not in the other arguments.
        return viewModel.leer(
            null,
            0,
            0L,
            null,
            null,
            this
        )
    }
}
