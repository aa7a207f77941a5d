package app.vpn

import java.io.File

/** La memoria total del aparato en MB, leída de /proc/meminfo; 0 si no se puede leer. */
val ramDelAparatoMb: Long by lazy {
    runCatching {
        File("/proc/meminfo").useLines { lineas ->
            lineas.first { it.startsWith("MemTotal:") }.filter { it.isDigit() }.toLong() / 1024
        }
    }.getOrDefault(0L)
}
