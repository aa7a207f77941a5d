/*
 * Runs as a coroutine body that builds the URL list once. It then executes one ImageRequest per
 * URL, one at a time, each sized to the width and height of requestTemplate. The value returned by
 * execute is discarded. When execute suspends, the loop's locals are saved to fields and label
 * becomes 1. The next invokeSuspend restores those locals and continues with the remaining URLs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.home.state

import coil.ImageLoader
import coil.request.ImageRequest
import com.dorvivik.feature.home.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/** Precarga en el cargador de imágenes el fondo y, si se pide, el logo de un título. */
internal class ImageLoadLambda(
    val item: HomeTitleItem,
    val requestTemplate: HoleSize,
    val imageLoaderArg: ImageLoader,
    val viewModelArg: HomeViewModel,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), (CoroutineScope, Continuation<Any?>) -> Any? {
    var result: Any? = null
    var imageLoader: ImageLoader? = null
    var viewModel: HomeViewModel? = null
    var request: HoleSize? = null
    var iterator: Iterator<String>? = null
    var current: Any? = null
    var currentUrl: Any? = null
    var index: Int = 0
    var label: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val loader = this.imageLoaderArg
        val model = this.viewModelArg
        return ImageLoadLambda(item, requestTemplate, loader, model, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        // invoke always starts a new instance from label 0, so the object it is called on never
        // has its own label or fields changed.
        return (create(
            p1,
            p2
        ) as ImageLoadLambda).invokeSuspend(Result.success(Unit))
    }

    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        val index: Int
        val iter: Iterator<String>
        val size: HoleSize
        val model: HomeViewModel
        val loader: ImageLoader
        // Only label 0 (the first run) and label 1 (resuming after execute) are valid; any other
        // value throws.
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            index = this.index
            iter = this.iterator!!
            size = this.request!!
            model = this.viewModel!!
            loader = this.imageLoader!!
            // A failure from the suspended execute is rethrown here, which ends the loop before
            // the remaining URLs are requested.
            result.getOrThrow()
        } else {
            result.getOrThrow()
            size = requestTemplate
            // listOfNotNull drops a null fondo or logo. An item with neither, or with no fondo and
            // includeLogo off, makes no requests and returns Unit at once.
            val urls = listOfNotNull(item.fondo, if (!size.includeLogo) null else item.logo)
            iter = urls.iterator()
            loader = imageLoaderArg
            model = viewModelArg
            index = 0
        }
        while (iter.hasNext()) {
            val s = iter.next()
            val builder = ImageRequest.Builder(model.context)
            builder.data(s)
            builder.size(size.width, size.height)
            val req = builder.build()
            // Locals are saved before calling execute, because a suspension returns out of this
            // method and the resume rebuilds the loop state from these fields.
            this.result = null
            this.imageLoader = loader
            this.viewModel = model
            this.request = size
            this.iterator = iter
            this.current = null
            this.currentUrl = null
            this.index = index
            this.label = 1
            // When execute finishes without suspending, the loop moves straight on to the next URL
            // in the same call.
            val r = (loader::execute as (ImageRequest, Continuation<Any?>) -> Any?).invoke(req, this)
            if (r === coroutineSuspended) {
                return coroutineSuspended
            }
        }
        return Unit
    }
}
