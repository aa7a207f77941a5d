package com.dorvivik.app

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * The main screen's key handler (MainActivityCallback kinds 0 and 1): the release of Back opens
 * the exit dialog; every other key is left to the screen.
 */
object ReasonHandler {
    fun handle(activity: MainActivity, event: KeyEvent): Boolean {
        if (event.key != Key.Back || event.type != KeyEventType.KeyUp) return false
        activity.salidaVisible.value = true
        return true
    }
}
