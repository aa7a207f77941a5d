/*
 * Saves a long preference: index 0 sets the cache size, then reinitializes and refreshes the
 * cache; any other index sets the playback timeout.
 */
package app.settings

import com.dorvivik.feature.home.settings.ConfiguracionViewModel

internal suspend fun LongPrefCoroutine(vm: ConfiguracionViewModel, value: Long, caseIndex: Int) {
    when (caseIndex) {
        0 -> {
            vm.repo.setCacheSizeMB(value)
            vm.imageCache.init()
            vm.refrescarCache()
        }
        else -> vm.repo.setPlaybackTimeout(value)
    }
}
