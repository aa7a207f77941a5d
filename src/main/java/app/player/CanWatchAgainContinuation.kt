@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.player

import com.dorvivik.feature.player.PlayerViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuación de la función suspendida `PlayerViewModel.sePuedeVerOtraVez`. */
class CanWatchAgainContinuation(val model: PlayerViewModel, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var firstLocal: Any? = null

    var secondLocal: Any? = null

    var result: Result<Any?> = Result.success(null)

    var label: Int = 0

    /**
     * Stores the resumed result and calls sePuedeVerOtraVez again with this object, so it
     * continues from label instead of restarting.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // El bit alto indica a la función que debe reanudarse con esta continuación.
        label = label or Int.MIN_VALUE
        // The cast lets this continuation be passed explicitly as the last argument.
        return (PlayerViewModel::sePuedeVerOtraVez as (PlayerViewModel, Any?, Continuation<Any?>) -> Any?)(
            model,
            null,
            this,
        )
    }
}
