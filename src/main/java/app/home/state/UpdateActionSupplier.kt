package app.home.state

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.account.ui.UpdateInfo
import app.telemetry.Telemetry
import app.update.model.TestModeStore
import com.dorvivik.feature.update.UpdateCheckViewModel
import com.dorvivik.feature.update.UpdateViewModel

/**
 * The test programme's card: inside it ([dentro]), a press leaves it (the test build offered is let
 * go, [salio] says so and the stable channel is checked again); outside, it asks to enter
 * ([preguntar] shows the question).
 */
class UpdateActionSupplier(
    val context: Context,
    val model: UpdateViewModel,
    val dentro: State<Boolean>,
    val salio: MutableState<Boolean>,
    val comprobacion: UpdateCheckViewModel,
    val info: UpdateInfo,
    val preguntar: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!dentro.value) {
            preguntar.value = true
            return
        }
        TestModeStore.setEnabled(context, false)
        runCatching { Telemetry.logAction("programa_pruebas:desactivado") }
        model.manager.salirDelProgramaDePruebas()
        salio.value = true
        comprobacion.check(info.manifestUrl, "stable", "genericTv", info.versionCode, info.versionName, "")
    }
}
