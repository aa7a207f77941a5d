/*
 * Holds the suspended state of SplashViewModel.leerElAparato: invokeSuspend stores the raw result,
 * sets the top bit of label, then calls leerElAparato with this object so it can continue from the
 * saved fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.catalog.sync

import com.dorvivik.feature.splash.SplashViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Estado de continuación de SplashViewModel.leerElAparato.
class ReadDeviceContinuation(
    val viewModel: SplashViewModel,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var value: Any? = null
    var enabledFlag: Boolean? = null
    var deviceFlag: Boolean? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Se guarda el valor crudo; leerElAparato comprueba el fallo al reanudar.
        val lastResult = result.value
        this.result = lastResult
        // ORing in Int.MIN_VALUE sets the sign bit and keeps the lower bits, so label 1 becomes
        // 0x80000001.
        val newBits = this.label or Int.MIN_VALUE
        this.label = newBits
        return viewModel.leerElAparato(null, this)
    }
}
