package app.update

import android.content.Context
import app.update.model.TestModeStore
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.UpdateRepository

class TestChannelCheck(
    val context: Context,
    val repository: UpdateRepository,
    val url: String,
    val fileSize: Long,
    val apkName: String,
    val checksum: String,
) : suspend (Boolean) -> Any? {

    /**
     * The argument only seeds ChannelTestOption; the stored test mode is read again on each call
     * and passed separately.
     */
    override suspend operator fun invoke(enabled: Boolean): Any? {
        val isEnabled = TestModeStore.isEnabled(context)
        val option = ChannelTestOption(enabled, repository, url, null, 1)
        val handler = ChannelTestHandler(url, repository, null, 1)
        val watcher = ChannelTestWatcher(repository, fileSize, apkName, checksum, 1)
        val canal = CanalDePruebas.comprobar(
            isEnabled,
            option,
            handler,
            watcher,
        )
        return canal.estado
    }
}
