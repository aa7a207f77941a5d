/*
 * Checks the test update channel. It reads the stored test-mode flag and builds a manifest fetch,
 * a test manifest handler and a manifest-to-state mapper from the constructor values. It then lets
 * CanalDePruebas.comprobar combine them and returns the estado of its result.
 */
package app.update

import android.content.Context
import app.update.model.TestModeStore
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.UpdateManifest
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState

class TestChannelCheck(
    val context: Context,
    val repository: UpdateRepository,
    val url: String,
    val fileSize: Long,
    val apkName: String,
    val checksum: String,
) : suspend (Boolean) -> Any? {

    override suspend operator fun invoke(enabled: Boolean): Any? {
        val isEnabled = TestModeStore.isEnabled(context)
        // The enabled argument only reaches this fetch. comprobar gets the flag read from
        // TestModeStore instead.
        val option = ManifestFetchLambda(0, enabled, repository, url) as suspend () -> UpdateManifest?
        val handler = TestManifestLambda(url, repository)
        val watcher = UpdateDecisionMapper(repository, fileSize, apkName, checksum, 0) as (UpdateManifest?) -> UpdateState
        val canal = CanalDePruebas.comprobar(
            isEnabled,
            option,
            handler,
            watcher,
        )
        return canal.estado
    }
}
