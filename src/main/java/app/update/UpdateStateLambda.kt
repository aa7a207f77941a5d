package app.update

import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.update.DownloadState

/**
 * It holds no state, and each call returns Unit.
 */
class UpdateStateLambda {
    // Recibe los valores combinados sin hacer nada con ellos
    suspend operator fun invoke(updateState: UpdateState, downloadState: DownloadState, flag: Boolean, checker: ComprobadorApk) {}
}
