/*
 * Called from the picker's LaunchedEffect; returns early once focused turns true, otherwise gives
 * up after about half a second, swallowing exceptions from requestFocus.
 */
package app.ui4

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

// 面板可见时反复请求焦点（最多 10 次，每次间隔 50ms），直到面板获得焦点
internal suspend fun PollingEffect(visible: Boolean, focusRequester: FocusRequester, focused: MutableState<Boolean> ){
    if (!visible) return
    repeat(10) {
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {
        }
        delay(50)
        if (focused.value) return@PollingEffect
    }
}
