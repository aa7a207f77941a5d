package app.catalog.sync

import com.dorvivik.feature.splash.InitialLoadViewModel
import j9.i_2
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Lanza las 6 cargas de contenido en paralelo, cada una con su número de fase
 * (1, 5, 2, 0, 4, 3), y espera el resultado de cada una en ese orden,
 * guardándolo en su referencia.
 */
suspend fun CoroutineScope.InitialLoadCoroutine(
    phase1Result: Ref.ObjectRef<Result<Any?>>,
    phase5Result: Ref.ObjectRef<Result<Any?>>,
    phase2Result: Ref.ObjectRef<Result<Any?>>,
    phase0Result: Ref.ObjectRef<Result<Any?>>,
    phase4Result: Ref.ObjectRef<Result<Any?>>,
    phase3Result: Ref.ObjectRef<Result<Any?>>,
    lock: i_2,
    viewModel: InitialLoadViewModel,
    counter: AtomicInteger
) {
    // All six are started before the first await, so they run concurrently; the await order only
    // fixes the order results are stored in.
    val phase1 = async(block = LoadContentContinuation(lock, viewModel, counter, null, 1))
    val phase5 = async(block = LoadContentContinuation(lock, viewModel, counter, null, 5))
    val phase2 = async(block = LoadContentContinuation(lock, viewModel, counter, null, 2))
    val phase0 = async(block = LoadContentContinuation(lock, viewModel, counter, null, 0))
    val phase4 = async(block = LoadContentContinuation(lock, viewModel, counter, null, 4))
    val phase3 = async(block = LoadContentContinuation(lock, viewModel, counter, null, 3))
    // If an await throws, that phase's ref and every ref assigned after it here are left
    // unassigned.
    phase1Result.element = phase1.await()
    phase5Result.element = phase5.await()
    phase2Result.element = phase2.await()
    phase0Result.element = phase0.await()
    phase4Result.element = phase4.await()
    phase3Result.element = phase3.await()
}
