/*
 * Retries loading a content detail through ScreenRecovery when run as a coroutine block. The
 * public constructor stores its arguments in generic fields with kind 0. viewModel is kept as Any,
 * contentType goes in lambdaState and screenRecovery in any, and retryLoadDetail casts them back.
 * While retryWithBackoff runs, a sibling coroutine runs EmitLambda. Once the retry ends, the
 * detail is loaded again only if the view model still shows the same content and reports an error.
 */
package app.catalog

import app.common.EmitLambda
import app.retry.ScreenRecovery
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.feature.catalog.ContentDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MultiTaskSuspendLambda private constructor(
    val kind: Int,
    val contentId: Int,
    val viewModel: Any,
    val lambdaState: Any,
    val any: Any?,
    val tipoDeAviso: TipoDeAviso?,
    val id: String?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * tipoDeAviso and id stay null for this kind.
     */
    constructor(
        screenRecovery: ScreenRecovery,
        viewModel: ContentDetailViewModel,
        contentId: Int,
        contentType: String,
    ) : this(0, contentId, viewModel, contentType, screenRecovery, null, null)


    /**
     * Retries the detail load (kind 0; the fallback guide of kind 1 moved into LiveTvViewModel and
     * the cut notice of kind 2 into PlayerViewModel).
     */
    override suspend fun invoke(continuation: CoroutineScope) {
        retryLoadDetail(continuation)
    }

    private suspend fun retryLoadDetail(coroutineScope: CoroutineScope) {
        val screenRecovery = this.any as ScreenRecovery
        val viewModel = this.viewModel as ContentDetailViewModel
        val contentType = this.lambdaState as String
        val contentId = this.contentId

        // Launched in the same scope, so it runs alongside the retry below rather than before it.
        val retry = coroutineScope.launch(block = EmitLambda(screenRecovery, viewModel, null, 18))

        try {
            val retryLambda = EventEmitLambda(coroutineScope, contentType, viewModel, contentId, null)
            screenRecovery.retryWithBackoff(retryLambda)
        } finally {
            // Runs whether the retry returns, throws or is cancelled, so the sibling coroutine
            // never outlives it.
            retry.cancel(null)
        }

        // Skipped when the view model's contentId changed during the retry, so an old id is never
        // loaded over newer content.
        if (viewModel.contentId == contentId) {
            val uiState = viewModel._uiState.value
            if (uiState.error != null) {
                viewModel.loadDetail(contentId, contentType)
            }
        }
    }

}
