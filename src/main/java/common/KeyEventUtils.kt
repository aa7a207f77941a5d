package common

import android.content.Context
import android.content.pm.PackageManager

/** Lo que se sabe del aparato para presentarlo al panel. */
object KeyEventUtils {

    /** La plataforma del aparato: "firetv", "androidtv" o "android". */
    fun plataforma(context: Context): String {
        val pm = context.packageManager
        return when {
            pm.hasSystemFeature("amazon.hardware.fire_tv") -> "firetv"
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> "androidtv"
            else -> "android"
        }
    }
}
