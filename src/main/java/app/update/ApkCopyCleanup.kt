/*
 * Runs once Android's installer has closed our APK copy, and decides whether to delete it. The
 * file is deleted only when it is the path in ApkHandoff.pendingCopy, reading raised no
 * IOException, and the bytes read (cachedUpToDate) reached the expected total (lastCheckedAt). In
 * that case pendingCopy is cleared first, the file is deleted and the result is logged. Any other
 * outcome only logs, and the file stays.
 */
package app.update

import android.util.Log
import java.io.File
import java.io.IOException

class ApkCopyCleanup(
    val nullReason: File,
    val cachedUpToDate: Long,
    val lastCheckedAt: Long,
    val lastCheckedApk: IOException?,
) : Function0<Any> {

    override fun invoke(): Any {
        val failed = lastCheckedApk != null
        val pending = ApkHandoff.pendingCopy
        val pendingPath = if (pending != null) (pending.e as File).path else null
        // All four conditions must hold. For example, 4096 read of 8192 keeps the file, and a
        // total of 0 always keeps it, even with 0 read.
        if (pendingPath == nullReason.path && !failed && lastCheckedAt > 0L && cachedUpToDate >= lastCheckedAt) {
            // copiado íntegro y cerrado: podemos dejarlo libre — sin miedo a truncar
            ApkHandoff.pendingCopy = null
            // Holds File.delete()'s result: true only when the file was actually removed.
            val securityCheckFailed = nullReason.delete()

            val currentVersionCode = if (securityCheckFailed) "fuera" else "NO se ha podido borrar"
            val message =
                "el instalador de Android ya tiene su copia (leídos $cachedUpToDate de $lastCheckedAt): la nuestra, $currentVersionCode"
            runCatching { Log.w("ETV_UPDATE", message) }
            if (securityCheckFailed) {
                // The callback fires only after a successful delete, and its exceptions are
                // swallowed.
                runCatching { ApkHandoff.onCopyReleased?.invoke() }
            }
        } else {
            val suffix = if (failed) ", con error" else ""
            val message =
                "el instalador de Android ha cerrado la APK (leídos $cachedUpToDate de $lastCheckedAt$suffix): la nuestra se queda"
            runCatching { Log.w("ETV_UPDATE", message) }
        }
        return Unit
    }
}
