package app.update

import android.support.v4.media.session.c_2
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.UpdateViewModel
import d8.h0_2
import k0.d1_2
import k0.v2_2
import n1.a_2
import n1.b_2

class UpdateKeyHandler(val enabledFlag: Boolean, val viewModel: UpdateViewModel, state: d1_2<*>) : Function1<Any?, Any?> {
    val state: v2_2<*> = state
    override fun invoke(keyEvent: Any?): Any? {
        val event = (keyEvent as b_2).a

        // When disabled, or when the key code does not match a_2.a, it returns false so the event
        // goes unhandled.
        if (!enabledFlag || !a_2.a(
                c_2.i(event.keyCode),
                a_2.a
            )) {
            return false
        }

        // It acts only when h0_2.x gives 1, yet it still returns true and consumes other events.
        if (h0_2.x(event) == 1) {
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
