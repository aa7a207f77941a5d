/*
 * Starts six content loads concurrently in the caller's scope and writes each load's result into
 * its own reference. All six loads share the same semaphore, view model and counter, and differ
 * only by phase number. Results are collected in launch order, not phase order.
 */
package app.catalog.sync

import com.dorvivik.feature.splash.InitialLoadViewModel
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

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
    lock: Semaphore,
    viewModel: InitialLoadViewModel,
    counter: AtomicInteger
) {
    // Every async block starts before the first await, so the six loads run at once instead of one
    // after another.
    val phase1 = async { LoadContentContinuation(lock, viewModel, counter, 1).invokeSuspend() as Result<Any?> }
    val phase5 = async { LoadContentContinuation(lock, viewModel, counter, 5).invokeSuspend() as Result<Any?> }
    val phase2 = async { LoadContentContinuation(lock, viewModel, counter, 2).invokeSuspend() as Result<Any?> }
    val phase0 = async { LoadContentContinuation(lock, viewModel, counter, 0).invokeSuspend() as Result<Any?> }
    val phase4 = async { LoadContentContinuation(lock, viewModel, counter, 4).invokeSuspend() as Result<Any?> }
    val phase3 = async { LoadContentContinuation(lock, viewModel, counter, 3).invokeSuspend() as Result<Any?> }
    // If an await throws, the assignments below it never run, and those references keep their
    // earlier values.
    phase1Result.element = phase1.await()
    phase5Result.element = phase5.await()
    phase2Result.element = phase2.await()
    phase0Result.element = phase0.await()
    phase4Result.element = phase4.await()
    phase3Result.element = phase3.await()
}
