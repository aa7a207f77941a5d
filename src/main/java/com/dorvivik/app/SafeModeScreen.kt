package com.dorvivik.app

import account.status.UpdateScreen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import app.update.model.TestModeStore
import kotlinx.coroutines.launch

/**
 * Safe mode's screen: the update check and install (account.status.UpdateScreen) over the
 * activity's update manager, with the last hourly check and, while the test programme is on, the
 * way out of it.
 */
@Composable
fun SafeModeScreen(activity: MainActivity) {
    val enPruebas = TestModeStore.activeFlow.collectAsState()
    val ultimaComprobacion = remember {
        runCatching {
            activity.getSharedPreferences("etv_comprobacion_actualizacion", 0).getLong("ultima_ms", 0L)
        }.getOrNull()?.takeIf { it > 0L }
    }
    UpdateScreen(
        activity.manager,
        activity.isLoading.value,
        enPruebas.value,
        { activity.lifecycleScope.launch { activity.runSafeModeUpdateCheck() } },
        ultimaComprobacion,
        { MainScreenAction(activity, 6).invoke() },
    )
}
