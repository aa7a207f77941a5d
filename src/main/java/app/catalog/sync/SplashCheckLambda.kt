package app.catalog.sync

import androidx.room.m1_2
import app.coroutines.CoroutineBuilders
import app.coroutines.TimeoutException
import com.dorvivik.feature.splash.SplashViewModel

// Comprobaciones del splash; caseIndex elige cuál se ejecuta.
class SplashCheckLambda(
    val viewModel: SplashViewModel,
    val caseIndex: Int,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        when (caseIndex) {
            // Only presence is checked, so an empty code still counts.
            0 -> viewModel.secureStore.getString("active_code") != null
            1 -> invokeSuspend()
            2 -> {
                val config = viewModel.secureStore.getString("service_config")
                // A stored but blank config counts as missing.
                !config.isNullOrBlank()
            }
            else ->
                try {
                    // For any other index, a check slower than 20 seconds (20000 ms) yields false
                    // instead of failing.
                    CoroutineBuilders.withTimeout(20000L, m1_2(viewModel, null, 12)) as Boolean
                } catch (_: TimeoutException) {
                    false
                }
        }

    // Hay catálogo en caché solo si las tres categorías tienen entradas.
    private suspend fun invokeSuspend(): Boolean =
        viewModel.dao.getLiveCategoryCount() > 0 &&
            viewModel.dao.getVodCategoryCount() > 0 &&
            viewModel.dao.getSeriesCategoryCount() > 0
}
