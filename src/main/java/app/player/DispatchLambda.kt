/*
 * Runs one of four actions on target, chosen by kind: 0, 1 and 2 each select their own call, and
 * any other value takes the last branch. The arguments are cast to the types each action needs, so
 * a wrong target or argument type throws ClassCastException.
 */
package app.player

import account.status.UnlinkedScreen
import account.status.showExpiredService
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteQuery
import app.compose.runtime.ScreenComposer
import app.functions.FourArgFunction
import app.room.QueryTrace
import com.dorvivik.feature.player.PlayerViewModel

/** Función de cuatro argumentos que, según [kind], actúa sobre [target]. */
class DispatchLambda(val target: Any, val kind: Int) : FourArgFunction {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?, third: Any?, fourth: Any?): Any? = when (kind) {
        0 -> (target as PlayerViewModel).startFallbackAt(first as Int, second as Int, third as Int, fourth as Int)
        // first is not read here; the cursor is built from second, third and fourth after binding
        // the query.
        1 -> (target as QueryTrace).bindTo(androidx.room.a1_2(fourth as SQLiteQuery)).let { SQLiteCursor(second as SQLiteCursorDriver, third as String?, fourth) }
        2 -> {
            (target as String).showExpiredService(third as ScreenComposer, 0)
            // Both screen branches return Unit, because invoke must return a value.
            Unit
        }
        else -> {
            (target as () -> Unit).UnlinkedScreen(third as ScreenComposer, 0)
            Unit
        }
    }
}
