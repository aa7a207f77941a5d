package coroutines

import com.dorvivik.app.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The activity's work after the app reopened itself following an update
 * (ReaperturaTrasActualizar's "etv_tras_actualizar"); [kind] picks the body. 3: the update that
 * was pending is installed now, so the update manager's pending updates are cleared.
 */
class PostUpdateTask(
    val activity: MainActivity,
    completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            3 -> activity.manager.clear()
            else -> throw IllegalArgumentException("PostUpdateTask: kind $kind")
        }
    }
}
