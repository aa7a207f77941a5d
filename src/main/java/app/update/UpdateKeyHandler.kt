package app.update

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.UpdateViewModel
import androidx.compose.runtime.MutableState as d1_2
import androidx.compose.runtime.State as v2_2
import androidx.compose.ui.input.key.KeyEvent as b_2

class UpdateKeyHandler(val enabledFlag: Boolean, val viewModel: UpdateViewModel, state: d1_2<*>) : Function1<Any?, Any?> {
    val state: v2_2<*> = state
    override fun invoke(keyEvent: Any?): Any? {
        val event = keyEvent as b_2

        // When disabled, or when the key is not Back, it returns false so the event
        // goes unhandled.
        if (!enabledFlag || event.key != Key.Back) {
            return false
        }

        // It acts only on the key's release, yet it still returns true and consumes other events.
        if (event.type == KeyEventType.KeyUp) {
            val currentState = state.value as DownloadState
            val isError = currentState is DownloadState.Error

            if (isError || currentState == DownloadState.RequestingPermissions) {
                viewModel.cerrarError()
            } else {
                viewModel.seguirUsando()
            }
        }
        return true
    }
}
