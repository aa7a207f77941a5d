package app.telemetry

import android.os.Process
import android.os.SystemClock
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/** The values that the "motivo", "salida", "via" and "codigo" fields of an event may take. */
object ErrorReporter {

    val SALIDAS = setOf("publica", "tunel", "ninguna")

    val VIAS = setOf("sesion", "sistema")

    val MOTIVOS = setOf(
        "cancelada", "espacio", "firma", "version_menor", "destino", "servidor",
        "dns", "timeout", "conexion", "tls", "red", "comparacion", "otro",
    )

    /** Install failure codes: PackageInstaller statuses and PackageManager INSTALL_FAILED_* codes. */
    val CODIGO_RANGO = -999L..999L

    val codesByName: Map<String, Long> = mapOf(
        "INSTALL_FAILED_ALREADY_EXISTS" to -1L,
        "INSTALL_FAILED_INVALID_APK" to -2L,
        "INSTALL_FAILED_INSUFFICIENT_STORAGE" to -4L,
        "INSTALL_FAILED_UPDATE_INCOMPATIBLE" to -7L,
        "INSTALL_FAILED_VERSION_DOWNGRADE" to -25L,
        "INSTALL_PARSE_FAILED_NO_CERTIFICATES" to -103L,
        "INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES" to -104L,
        "INSTALL_FAILED_ABORTED" to -115L,
    )

    /** Seconds since this process started. */
    fun processSeconds(): Long =
        (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()).coerceAtLeast(0L) / 1000L

    /** The "motivo" of a network failure, from the first known exception in its cause chain. */
    fun reasonFor(error: Throwable?): String {
        var t = error
        var depth = 0
        while (t != null && depth < 8) {
            when (t) {
                is UnknownHostException -> return "dns"
                is SocketTimeoutException -> return "timeout"
                is ConnectException -> return "conexion"
                is SSLException -> return "tls"
                is InterruptedIOException -> return "timeout"
            }
            t = t.cause
            depth++
        }
        return "red"
    }

}
