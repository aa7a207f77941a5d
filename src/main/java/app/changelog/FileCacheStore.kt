package app.changelog

import android.content.Context
import android.content.SharedPreferences
import com.dorvivik.app.AppVersions

/**
 * Novedades de la versión instalada: cuál es y si aún no se han enseñado. "vista_version_code" guarda
 * la última versión cuyas novedades ya se vieron.
 */
class FileCacheStore(private val context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("etv_novedades", Context.MODE_PRIVATE)

    /** La versión instalada en el historial, o null si no está en él. */
    fun actual(): AppVersion? {
        val versionCode = AppVersions.getVersionCode(context)
        val versionName = AppVersions.getVersionName(context).removeSuffix("-prueba")
        return ReleaseHistory.versions.lastOrNull { it.versionCode == versionCode }
            ?: ReleaseHistory.versions.lastOrNull { it.name == versionName }
    }

    /** La versión instalada si tiene novedades que aún no se han visto. */
    fun pendiente(): AppVersion? {
        val version = actual() ?: return null
        if (version.points.isEmpty()) return null
        return version.takeIf { it.versionCode > prefs.getLong("vista_version_code", 0L) }
    }

    /** El versionCode de las novedades pendientes, o null si no hay ninguna. */
    fun pendientes(): Long? = pendiente()?.versionCode
}
