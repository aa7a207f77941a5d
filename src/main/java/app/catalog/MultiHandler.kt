/*
 * One object serves as either an OkHttp callback or a one-argument function, and kind chooses what
 * the function does. As a callback, it resumes the continuation held in second with the response
 * or, unless the call was cancelled, with the IOException. As a function, kinds 0 and 1 and the
 * default branch handle Compose key events and return whether the key was consumed, while kind 2
 * cancels the call held in first. The casts of first and second depend on kind, so each instance
 * must be built with argument types that match it.
 */
package app.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.classification.Section
import app.ui4.PendingResultGate
import app.ui4.appendDigit
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class MultiHandler(private val first: Any?, private val second: Any?, private val kind: Int) : (Any?) -> Any?, Callback {

    /**
     * The arguments are swapped, so first, the flag that is set on key C, is the state passed as
     * this constructor's second parameter.
     */
    constructor(second: MutableState<Boolean>, first: MutableState<Boolean>) : this(first, second, 1)

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call, response: Response) {
        (second as CancellableContinuation<Response>).resumeWith(Result.success(response))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(call: Call, e: IOException) {
        // A cancelled call is not resumed here, so a cancellation is not reported as an
        // IOException failure.
        if (!call.isCanceled()) {
            (second as CancellableContinuation<Response>).resumeWith(Result.failure(e))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val keyEvent = p1 as KeyEvent
            if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.b) {
                val gates = first as Map<Section, PendingResultGate>
                gates.getValue((second as MutableState<CatalogUiState>).value.section).hasPendingResult()
                true
            } else {
                false
            }
        }
        1 -> {
            val keyEvent = p1 as KeyEvent
            val shown = first as MutableState<Boolean>
            // The C key is consumed only while second is true and first is still false, so the
            // flag is set only once.
            if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.c &&
                (second as MutableState<Boolean>).value && !shown.value
            ) {
                shown.value = true
                true
            } else {
                false
            }
        }
        2 -> {
            try {
                (first as Call).cancel()
            } catch (th: Throwable) {
                // Cancelling the call is best effort.
            }
            Unit
        }
        else -> {
            // Every key-up, and any key-down that is not a digit, falls through unconsumed and
            // returns false.
            val keyEvent = p1 as KeyEvent
            if (keyEvent.type == KeyEventType.KeyDown) {
                // Top-row and numpad digits both map to the same character.
                val digit: Char? = when (keyEvent.key) {
                    Key.Zero, Key.NumPad0 -> '0'
                    Key.One, Key.NumPad1 -> '1'
                    Key.Two, Key.NumPad2 -> '2'
                    Key.Three, Key.NumPad3 -> '3'
                    Key.Four, Key.NumPad4 -> '4'
                    Key.Five, Key.NumPad5 -> '5'
                    Key.Six, Key.NumPad6 -> '6'
                    Key.Seven, Key.NumPad7 -> '7'
                    Key.Eight, Key.NumPad8 -> '8'
                    Key.Nine, Key.NumPad9 -> '9'
                    else -> null
                }
                if (digit != null) {
                    appendDigit(digit, second as MutableState<String>, first as (String) -> Unit)
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }
}
