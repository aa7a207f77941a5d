package telemetry

import android.content.Context
import android.os.Build
import android.os.StatFs

/** Fields that place an event on its device: Android level, model and, when asked, the free space. */
object DeviceTelemetry {
    fun contextPairs(context: Context, conEspacio: Boolean): Array<Pair<String, Any?>> = listOfNotNull(
        "sdk" to Build.VERSION.SDK_INT,
        "modelo" to Build.MODEL?.take(32),
        if (conEspacio) "libreMb" to runCatching { StatFs(context.filesDir.path).availableBytes / 1_048_576L }.getOrNull() else null,
    ).toTypedArray()
}
