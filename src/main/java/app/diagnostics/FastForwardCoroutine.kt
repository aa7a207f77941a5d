package app.diagnostics

import kotlin.jvm.internal.Ref

internal class FastForwardCoroutine {
    // Lanza la bajada del cargador con un tope de 15 s menos 1 s de margen.
    suspend fun descend(
        loader: TertiaryLoadBlock,
        pending: Ref.ObjectRef<Any?>,
        onResult: (Any?) -> Unit,
        enabled: Boolean,
        startedAt: Long,
        counter: Ref.LongRef,
        extras: Map<*, *>,
        latest: Ref.ObjectRef<Any?>,
    ): Any? = loader.downloader.bajada(
        15_000L - 1_000L,
        1_500L,
        DownloadStep(pending, onResult, enabled, startedAt, counter, extras, latest),
    )
}
