package app.tasks

import com.dorvivik.app.ExitCoordinator
import com.dorvivik.app.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The app's own suspend lambdas that R8 merged into one class; [kind] picks the body and [f], [g],
 * [h] are what it captured (the continuation argument of the merged constructors is not kept).
 * Kind 3: MainScreenAction's exit action, the activity's exit. Kind 5: the exit itself
 * (ExitCoordinator.exitApp): its steps, then the callback, then the activity leaves.
 */
class DispatchingSuspendLambda(
    @JvmField val f: Any?,
    @JvmField val g: Any?,
    @JvmField val h: Any?,
    completion: Continuation<*>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    constructor(f: Any?, completion: Continuation<*>?, kind: Int) : this(f, null, null, completion, kind)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            3 -> {
                val activity = f as MainActivity
                activity.salidaDeDorviVik.exitApp(activity, "salir", null)
            }
            5 -> {
                val salida = f as ExitCoordinator
                salida.stateHolder.E(g as String)
                (h as (() -> Any?)?)?.invoke()
                salida.activityRef?.get()?.finishAffinity()
            }
            else -> throw IllegalArgumentException("DispatchingSuspendLambda: kind $kind")
        }
    }
}
