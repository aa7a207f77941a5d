package androidx.room

import android.os.SystemClock
import androidx.compose.runtime.mutableStateOf

/**
 * The app's own zero-argument lambdas that R8 merged into one class; [kind] picks the body.
 * 15: EpgSyncer's guide refresh clock; 17: the white label renewer's clock (epoch milliseconds).
 * 16: MainActivity's shared state, empty until set. 18: the main screen's exit callback (the exit
 * dialog's exit has nothing left to do once the activity leaves). 19: the clock that times the
 * exit's steps (ExitCoordinator's state holder).
 */
class k1_2(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? =
        when (kind) {
            15, 17 -> System.currentTimeMillis()
            16 -> mutableStateOf<Any?>(null)
            18 -> Unit
            19 -> SystemClock.elapsedRealtime()
            else -> throw IllegalArgumentException("k1_2: kind $kind")
        }
}
