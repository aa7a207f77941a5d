/*
 * Packs three suspend bodies into one callable class: each constructor fixes kind and fills only
 * the fields its branch reads, and invoke dispatches on kind. Fields set by another constructor
 * stay uninitialized lateinit, so they must not be read outside their own branch. Branch 0 runs
 * one image request under a shared mutex. Branch 1 polls shared state with fixed delays until a
 * condition holds or an attempt limit is reached. Branch 2 returns a copy of an n5.a_2 whose
 * drawable is replaced by a BitmapDrawable.
 */
package com.dorvivik.app

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import app.classification.ConcurrencyGate
import app.dranebex.DraneBexRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Three coroutine bodies sharing one class; [kind] selects the one that runs:
 * 0 preloads an image, 1 retries focus, 2 turns a drawable result into a bitmap result.
 */
class AppSetupCoroutine : suspend (CoroutineScope) -> Any? {
    /**
     * Values 0, 1 and 2 come from the constructors in order; invoke sends any value other than 0
     * and 1 to the last branch.
     */
    private val kind: Int

    /**
     * Branch 0 holds this for its whole body, so preloads that share one Mutex run one at a time.
     */
    private lateinit var preloadLock: Mutex
    private lateinit var preloader: ImagePreloader
    private lateinit var preloadRequest: DraneBexRequest
    private lateinit var imageLoader: i5.k_2

    private lateinit var firstSkipState: k0.d1_2<Boolean>
    private lateinit var secondSkipState: k0.d1_2<Boolean>
    private lateinit var pendingFocus: k0.d1_2<y6.g1_2?>
    private lateinit var fallbackFocus: y6.g1_2
    private lateinit var currentSection: k0.d1_2<String>

    private lateinit var owner: n5.f_2
    private lateinit var drawableResult: n5.a_2
    private lateinit var options: s5.m_2
    private lateinit var transformations: List<*>
    private lateinit var eventListener: i5.c_2
    private lateinit var request: s5.i_2

    constructor(preloadLock: Mutex, preloader: ImagePreloader, preloadRequest: DraneBexRequest, imageLoader: i5.k_2) {
        kind = 0
        this.preloadLock = preloadLock
        this.preloader = preloader
        this.preloadRequest = preloadRequest
        this.imageLoader = imageLoader
    }

    constructor(
        firstSkipState: k0.d1_2<Boolean>,
        secondSkipState: k0.d1_2<Boolean>,
        pendingFocus: k0.d1_2<y6.g1_2?>,
        fallbackFocus: y6.g1_2,
        currentSection: k0.d1_2<String>
    ) {
        kind = 1
        this.firstSkipState = firstSkipState
        this.secondSkipState = secondSkipState
        this.pendingFocus = pendingFocus
        this.fallbackFocus = fallbackFocus
        this.currentSection = currentSection
    }

    constructor(
        owner: n5.f_2,
        drawableResult: n5.a_2,
        options: s5.m_2,
        transformations: List<*>,
        eventListener: i5.c_2,
        request: s5.i_2
    ) {
        kind = 2
        this.owner = owner
        this.drawableResult = drawableResult
        this.options = options
        this.transformations = transformations
        this.eventListener = eventListener
        this.request = request
    }

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            // withLock returns the lambda's Boolean as the result and releases the lock even if
            // the body throws.
            0 -> return preloadLock.withLock {
                ConcurrencyGate.awaitDefault()
                val builder = s5.h_2(preloader.context).apply {
                    c = preloadRequest.data
                    b(preloadRequest.width, preloadRequest.height)
                    f = y6.l_2.b
                    m = s5.b_2.DISABLED
                    n = s5.b_2.ENABLED
                }
                val imageRequest = builder.a()
                // True only when execute returns an s5.o_2; a different result or any exception
                // from execute gives false.
                runCatching { coroutineScope { imageLoader.execute(imageRequest) } is s5.o_2 }.getOrDefault(false)
            }
            1 -> {
                // If either flag is set, the branch ends at once, before any focus call.
                if (firstSkipState.value || secondSkipState.value) {
                    return Unit
                }
                val pending = pendingFocus.value
                if (pending != null) {
                    var attempt = 0
                    // pending.a() is called at most 15 times, 40 ms apart, stopping on the first
                    // true; the worst case waits about 600 ms, and the branch returns either way.
                    while (attempt < 15 && !pending.a()) {
                        delay(40L)
                        attempt++
                    }
                    return Unit
                }
                // Stop once the devices section has been seen three checks in a row.
                var devicesStreak = 0
                // Up to 30 checks 60 ms apart, about 1.8 s in all; e.g. sections X, DISPOSITIVOS,
                // DISPOSITIVOS, DISPOSITIVOS call fallbackFocus.a() once and break at the fourth
                // check, before its delay.
                for (attempt in 0 until 30) {
                    if (currentSection.value == "DISPOSITIVOS") {
                        if (++devicesStreak >= 3) {
                            break
                        }
                    } else {
                        devicesStreak = 0
                        fallbackFocus.a()
                    }
                    delay(60L)
                }
                return Unit
            }
            else -> {
                val drawable = drawableResult.a
                var bitmap: Bitmap
                if (drawable is BitmapDrawable) {
                    bitmap = drawable.bitmap
                    // A null config is treated as ARGB_8888 for the membership test against
                    // w5.e_2.a.
                    val config = bitmap.config ?: Bitmap.Config.ARGB_8888
                    if (config !in w5.e_2.a) {
                        bitmap = s.a_2.m(drawable, options.b, options.d, options.e, options.f)
                    }
                } else {
                    bitmap = s.a_2.m(drawable, options.b, options.d, options.e, options.f)
                }
                // No transformation implementation is left: a non-null entry fails the cast, a null one the call.
                for (index in transformations.indices) {
                    if (transformations[index] != null) {
                        throw ClassCastException()
                    }
                    throw NullPointerException()
                }
                // Fields b, c and d of the input are copied unchanged, so only the drawable
                // differs in the result.
                val resources = request.a.resources
                return n5.a_2(BitmapDrawable(resources, bitmap), drawableResult.b, drawableResult.c, drawableResult.d)
            }
        }
    }
}
