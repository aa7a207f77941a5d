package com.dorvivik.core.network.update

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import android.util.Log
import app.telemetry.ClientFingerprint
import app.telemetry.Telemetry

private const val PREFS = "etv_apk_por_tipo"

private const val TAG = "ETV_UPDATE"

/** La última APK que el aparato ha rechazado, serializada. */
private const val K_RECHAZADA = "rechazada"

/** El día (ms desde epoch / ms por día) en que se mandó el perfil del aparato. */
private const val K_PERFIL_DIA = "perfil_dia"

/**
 * El tipo del aparato: ABIs, 64 bits, carpeta de las librerías nativas y modo
 * seguro. Además guarda la última APK rechazada y manda el perfil del aparato
 * como mucho una vez al día.
 */
object TipoDeEsteAparato {

    private fun prefs(c: Context): SharedPreferences =
        c.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Guarda la APK rechazada; un error al guardar se ignora. */
    fun apuntarRechazada(context: Context, r: EleccionDeLaApk.Rechazada) {
        runCatching {
            prefs(context).edit()
                // commit síncrono: queda escrito antes de volver
                .putString(K_RECHAZADA, EleccionDeLaApk.rechazadaATexto(r))
                .commit()
        }
    }

    /** Olvida la rechazada cuando la versión instalada ya la alcanza; un error se ignora. */
    fun olvidarSiInstalada(context: Context, instalada: Long) {
        val vieja = rechazada(context) ?: return
        // A rejected versionCode above the installed one is kept; equal or lower clears it:
        // rejected 120, installed 120, cleared.
        if (vieja.versionCode > instalada) return
        runCatching { prefs(context).edit().remove(K_RECHAZADA).apply() }
    }

    /** Lee el tipo del aparato; null si no se ha podido leer. */
    fun leer(context: Context): EleccionDeLaApk.Aparato? = runCatching {
        // Null ABI arrays become empty lists. A failed safe-mode read gives false instead of
        // failing the whole read.
        EleccionDeLaApk.Aparato(
            Process.is64Bit(),
            (Build.SUPPORTED_32_BIT_ABIS ?: emptyArray()).toList(),
            (Build.SUPPORTED_64_BIT_ABIS ?: emptyArray()).toList(),
            carpetaDeLasPiezas(context),
            runCatching {
                context.applicationContext
                    .getSharedPreferences("etv_modo_seguro", Context.MODE_PRIVATE)
                    .getBoolean("activo", false)
            }.getOrDefault(false),
        )
    }.onFailure { e ->
        Log.w(
            "ETV_UPDATE",
            "tipo del aparato: no se ha podido leer (${e.javaClass.simpleName}): la completa",
        )
    }.getOrNull()

    /**
     * Manda el perfil del aparato si hoy aún no se ha mandado. Cualquier error
     * se ignora.
     */
    fun mandarElPerfilSiToca(context: Context, ahoraMs: Long = System.currentTimeMillis()) {
        runCatching {
            val preferences = prefs(context)
            // Whole days since epoch in UTC, not local time: 172,800,000 ms is day 2.
            val hoy = ahoraMs / 86_400_000L
            // A stored negative day counts as never sent.
            val ultimo = preferences.getLong(K_PERFIL_DIA, -1L).takeIf { it >= 0L }
            // Any other day, including one earlier after a clock change, sends again.
            if (ultimo == null || ultimo != hoy) {
                val packageName = context.packageName
                val instalador = runCatching {
                    // API 30 and later use getInstallSourceInfo; any failure leaves the installer
                    // null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        context.packageManager.getInstallSourceInfo(packageName).installingPackageName
                    } else {
                        context.packageManager.getInstallerPackageName(packageName)
                    }
                }.getOrNull()
                val perfil = ClientFingerprint.buildFingerprint(
                    (Build.SUPPORTED_ABIS ?: emptyArray()).toList(),
                    Process.is64Bit(),
                    carpetaDeLasPiezas(context),
                    Build.VERSION.SDK_INT,
                    ClientFingerprint.installerOf(instalador, packageName),
                )
                Telemetry.sendEvent("action", "name" to "aparato:perfil", "perfil" to perfil)
                // The day is saved only after the event call returns normally, so a throw there
                // retries on the next call.
                preferences.edit().putLong(K_PERFIL_DIA, hoy).apply()
                Log.w(TAG, "perfil del aparato: $perfil")
            }
        }
    }

    /** La APK rechazada guardada, o null si no hay o no se puede leer. */
    fun rechazada(context: Context): EleccionDeLaApk.Rechazada? = runCatching {
        EleccionDeLaApk.rechazadaDeTexto(prefs(context).getString(K_RECHAZADA, null))
    }.getOrNull()

    /** La carpeta padre de las librerías nativas; null si no se conoce. */
    fun carpetaDeLasPiezas(context: Context): String? = runCatching {
        // Drops a trailing slash and the last segment: "/a/lib/arm64/" gives "/a/lib". A path with
        // no '/' comes back whole.
        context.applicationInfo.nativeLibraryDir?.trimEnd('/')?.substringBeforeLast('/')
    }.getOrNull()
}
