package com.dorvivik.core.network.diagnostico

import android.app.ActivityManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.view.Display
import dagger.hilt.android.qualifiers.ApplicationContext
import app.diagnostics.ConnectionType
import app.diagnostics.DeviceReading
import app.diagnostics.NetworkReading
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lecturas del aparato y de la red. Toda lectura que puede fallar va envuelta con [runCatching]:
 * si no se puede saber, el campo queda vacío y no se inventa.
 */
@Singleton
class LecturasDelAparato @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    // ---- Aparato: fijo (Build) + lo posible ----

    fun aparato(): DeviceReading {
        // If the memory query fails, both RAM fields are null. A zero value also becomes null.
        val memoria = runCatching {
            ActivityManager.MemoryInfo().also { info ->
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
            }
        }.getOrNull()
        return DeviceReading(
            Build.MANUFACTURER.orEmpty(),
            Build.MODEL.orEmpty(),
            Build.VERSION.RELEASE.orEmpty(),
            Build.VERSION.SDK_INT,
            esFire(),
            memoria?.totalMem?.takeIf { it > 0 },
            memoria?.availMem?.takeIf { it > 0 },
            runCatching { StatFs(Environment.getDataDirectory().path).availableBytes }.getOrNull(),
            runCatching { hevc4kPorHardware() }.getOrNull(),
            runCatching { pantalla4k() }.getOrNull(),
        )
    }

    /** Fabricante Amazon o característica de sistema de Fire TV. Si la consulta falla, false. */
    private fun esFire(): Boolean =
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true) ||
            runCatching { context.packageManager.hasSystemFeature("amazon.hardware.fire_tv") }.getOrDefault(false)

    /**
     * Decodificador solo por software: en API 29+ lo dice el propio codec; antes se deduce por el nombre.
     */
    private fun esDeSoftware(info: MediaCodecInfo): Boolean {
        // On API 29+ the name patterns below are never consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return info.isSoftwareOnly
        val nombre = info.name.lowercase(Locale.ROOT)
        return nombre.startsWith("omx.google.") || nombre.startsWith("c2.android.") || nombre.contains(".sw.") ||
            nombre.endsWith(".sw") || nombre.contains("ffmpeg")
    }

    /**
     * ¿El aparato puede decodificar H.265/HEVC en 4K por hardware? Se mira si algún decodificador de
     * hardware de HEVC soporta 3840×2160; los decodificadores de software NO cuentan. Si no se puede
     * leer, false.
     */
    private fun hevc4kPorHardware(): Boolean {
        val decodificadores = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        return decodificadores.any { info ->
            if (info.isEncoder) return@any false
            // A software decoder is skipped even if it handles 4K HEVC.
            if (esDeSoftware(info)) return@any false
            info.supportedTypes.firstOrNull { tipo -> tipo.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, ignoreCase = true) }
                ?: return@any false
            // Se mira el tamaño exacto (3840x2160) o que la máxima soportada llegue ahí.
            runCatching {
                val vc = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC).videoCapabilities
                // The fallback checks width and height limits one at a time. A decoder with an
                // upper limit of 4096x2304 passes even if isSizeSupported rejects 3840x2160.
                vc.isSizeSupported(3840, 2160) ||
                    (vc.supportedWidths.upper >= 3840 && vc.supportedHeights.upper >= 2160)
            }.getOrDefault(false)
        }
    }

    /**
     * ¿Algún modo de la pantalla principal llega a 3840 píxeles en su lado mayor (4K)? Si no hay
     * pantalla o no informa modos → null (no se sabe) en vez de un falso false.
     */
    private fun pantalla4k(): Boolean? {
        val pantalla = (context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)
            ?.getDisplay(Display.DEFAULT_DISPLAY) ?: return null
        val modos = pantalla.supportedModes ?: return null
        // An empty mode list means unknown, so it returns null instead of false.
        if (modos.isEmpty()) return null
        // The larger side is compared, so a mode given as 2160x3840 also counts as 4K.
        return modos.any { modo -> maxOf(modo.physicalWidth, modo.physicalHeight) >= 3840 }
    }

    // ---- Red: el tipo de conexión y, si es Wi-Fi, su frecuencia, señal y velocidad ----

    /**
     * Qué medio está conectado. Se miran las redes con internet que no son VPN: si alguna es cable,
     * se reporta cable; si alguna es Wi-Fi, se reporta Wi-Fi con sus datos; si hay otra, "otra".
     * Cualquier dato que no llegue o no sea válido vuelve en null.
     *
     * Devuelve null si no hay servicio de conectividad o ninguna red con internet.
     */
    fun red(): NetworkReading? {
        val conectividad = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return null

        // If getNetworkCapabilities fails for one network, only that network is dropped. A failure
        // to list the networks leaves an empty list and ends in null.
        val caps = runCatching { conectividad.allNetworks.toList() }.getOrDefault(emptyList())
            .mapNotNull { red -> runCatching { conectividad.getNetworkCapabilities(red) }.getOrNull() }

        // Se excluyen las VPN: cuenta el medio de abajo.
        val subyacentes = caps.filter {
            // A VPN is left out even when it reports internet, so its own transport never hides
            // the link underneath.
            !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        // Cable is checked before Wi-Fi, so a device with both Ethernet and Wi-Fi up reports
        // cable.
        if (subyacentes.any { it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) }) {
            return NetworkReading(ConnectionType.CABLE, null, null, null)
        }

        val conSeñal = subyacentes.firstOrNull { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }
            ?: return if (subyacentes.isNotEmpty()) {
                NetworkReading(ConnectionType.OTRA, null, null, null)
            } else {
                null
            }

        // En API 29+ los datos del Wi-Fi vienen en la red; si no, se piden al WifiManager.
        var info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) conSeñal.transportInfo as? WifiInfo else null
        // On API 29+ a missing or non-WifiInfo transportInfo also falls back to WifiManager.
        if (info == null) {
            info = runCatching {
                (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo
            }.getOrNull()
        }

        return NetworkReading(
            ConnectionType.WIFI,
            info?.frequency?.takeIf { it > 0 },
            info?.rssi?.takeIf { it in -126 until 0 },
            info?.linkSpeed?.takeIf { it > 0 },
        )
    }
}
