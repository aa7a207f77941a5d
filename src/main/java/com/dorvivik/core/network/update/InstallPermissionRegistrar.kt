package com.dorvivik.core.network.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "ETV_INSTALL_GATE"

/**
 * Decide, una vez por proceso, la vía del permiso de instalación de este dispositivo, abre los
 * ajustes del permiso y borra las copias propias de la APK que queden en la caché.
 */
@Singleton
class InstallPermissionRegistrar @Inject constructor(
    @ApplicationContext private val context: Context,
    private val installer: UpdateInstaller,
) {

    val via by lazy {
        InstallPermissionGuide.decidir(Build.MANUFACTURER, componenteResuelto(), Build.VERSION.SDK_INT)
            .also { Log.w(TAG, "vía del permiso: $it (fabricante=${Build.MANUFACTURER}, android=${Build.VERSION.SDK_INT})") }
    }

    /**
     * La actividad que abre la pantalla del permiso por app, como «paquete/clase»; null antes de
     * Android 8, si nada la resuelve o si falla la consulta.
     */
    private fun componenteResuelto(): String? = runCatching {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return@runCatching null
        context.packageManager.resolveActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")), 0
        )?.activityInfo?.let { "${it.packageName}/${it.name}" }
    }.getOrNull()

    fun abrirAjustes(): Boolean = installer.launchUnknownSourcesSettings()

    /** Borra de la caché `apks/` las copias `dorvivik-self-*`; los fallos se ignoran. */
    fun limpiarCopia() {
        runCatching {
            File(context.cacheDir, "apks").listFiles()?.filter { it.name.startsWith("dorvivik-self-") }?.forEach { it.delete() }
        }
    }

}
