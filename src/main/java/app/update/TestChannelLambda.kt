/*
 * Builds a suspend block that gives CanalDePruebas.comprobar the stored test-mode flag, a normal
 * manifest fetch, a fetch of the test manifest next to the normal URL, and an UpdateDecisionMapper
 * built from the repository, timeout and channel names.
 */
package app.update

import android.content.Context
import app.update.model.TestModeStore
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.UpdateRepository

internal class TestChannelLambda(
    private val context: Context,
    private val repository: UpdateRepository,
    private val url: String,
    private val timeoutMillis: Long,
    private val channelName: String,
    private val channelLabel: String,
) : suspend (Boolean) -> Any {
    /**
     * Through kind 0, habilitado only chooses fetchManifest over fetchManifestSinCopia.
     */
    override suspend fun invoke(habilitado: Boolean): Any = CanalDePruebas.comprobar(
        TestModeStore.isEnabled(context),
        ManifestFetchLambda(0, habilitado, repository, url),
        TestManifestLambda(url, repository),
        UpdateDecisionMapper(
            repository,
            timeoutMillis,
            channelName,
            channelLabel,
        ),
    )
}
