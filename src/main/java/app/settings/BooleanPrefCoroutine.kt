/*
 * Stores one boolean preference through vm.repo; caseIndex 0, 1 and 2 pick fixed setters, and any
 * other index calls setDoublePress.
 */
package app.settings

import com.dorvivik.feature.home.settings.ConfiguracionViewModel

internal suspend fun BooleanPrefCoroutine(vm: ConfiguracionViewModel, value: Boolean, caseIndex: Int) {
    val r = vm.repo
    when (caseIndex) {
        0 -> r.setSubtitlesEnabled(value)
        1 -> r.setBufferingEnabled(value)
        2 -> r.setHookExit(value)
        else -> r.setDoublePress(value)
    }
}
