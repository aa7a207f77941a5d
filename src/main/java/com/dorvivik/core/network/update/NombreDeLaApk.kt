package com.dorvivik.core.network.update

/**
 * El nombre del fichero de la APK descargada: `dorvivik-<versionCode>[-<tipo>].apk`.
 */
object NombreDeLaApk {

    /** Grupo 1: el versionCode; grupo 2, opcional: el tipo. */
    private val NOMBRE = Regex("""^encryptiontv-(\d+)(?:-([a-z0-9_-]+))?\.apk$""")

    /** El nombre para esta versión; el tipo sólo se añade si no está vacío. */
    fun de(versionCode: Long, tipo: String?): String =
        if (tipo.isNullOrBlank()) "dorvivik-$versionCode.apk" else "dorvivik-$versionCode-$tipo.apk"

    /** El versionCode escrito en el nombre, o null si el nombre no sigue el patrón. */
    fun versionDe(nombre: String): Long? = NOMBRE.find(nombre)?.groupValues?.get(1)?.toLongOrNull()

}
