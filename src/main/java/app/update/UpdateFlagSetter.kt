/*
 * Runs one of two ApkUpdateManager calls from a coroutine, picked by variant.
 */
package app.update

import com.dorvivik.feature.update.ApkUpdateManager
import kotlinx.coroutines.CoroutineScope

class UpdateFlagSetter(val variant: Int, val owner: ApkUpdateManager) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // 0 calls launchInstall(false); any other value calls guardarTiempoEnCurso(true).
        if (variant == 0) {
            owner.launchInstall(false)
        } else {
            owner.guardarTiempoEnCurso(true)
        }
    }
}
