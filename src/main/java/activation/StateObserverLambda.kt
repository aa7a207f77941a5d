/*
 * Each invoke reads the state's current value once and calls onMatch only when that value meets
 * the check picked by variant. Variant 0 checks for SingleKey, 1 for retirado, 2 for exitPlayer, 3
 * for LoadSuccess, and any other value for isComplete.
 */
package activation

import app.catalog.ContentDetailUiState
import app.diagnostics.LoadSuccess
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import app.catalog.sync.InitialLoadState
import app.player.PlayerUiState

// Runs the callback once the observed state reaches the condition chosen by the variant.
internal class StateObserverLambda(
    private val onMatch: () -> Unit,
    private val state: MutableState<*>,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is never used. Variants 0 and 3 use is checks and simply skip other values, while
     * the remaining variants cast state.value and throw on any other type.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> if (state.value is SingleKey) {
                onMatch()
            }
            1 -> if ((state.value as ContentDetailUiState).retirado) {
                onMatch()
            }
            2 -> if ((state.value as PlayerUiState).exitPlayer) {
                onMatch()
            }
            3 -> if (state.value is LoadSuccess) {
                onMatch()
            }
            else -> if ((state.value as InitialLoadState).isComplete) {
                onMatch()
            }
        }
    }
}
