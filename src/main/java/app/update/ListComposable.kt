package app.update

import android.content.Intent

/**
 * The hook between the installer and the activity that can launch it for a result:
 * [resultPredicate] launches the system installer's intent and says whether it went; [pendingResult]
 * runs once that result comes back.
 */
object ListComposable {
    @Volatile var resultPredicate: ((Intent) -> Boolean)? = null
    @Volatile var pendingResult: (() -> Unit)? = null
}
