package com.dorvivik.core.network.update

import kotlin.jvm.internal.Ref

/**
 * Lambdas de un argumento agrupadas en una clase; [kind] elige cuál se ejecuta.
 */
class ForwardLambda(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Kind 0 assigns p1 into the Ref target; other kinds pass p1 to launchCuentaTask on the
     * downloader.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> LeerFirmadoAssign.assignCamino(
            target as Ref.ObjectRef<SalidaDeActualizaciones.Camino>,
            p1 as SalidaDeActualizaciones.Camino
        )
        else -> UpdateDownloader.launchCuentaTask(
            target as UpdateDownloader,
            p1 as Function0<Unit>
        )
    }
}
