package app.update

/** What [com.dorvivik.feature.update.ApkInstaller.checkApk] says of a downloaded APK. */
enum class InstallVerdict { DE_ESTA_APP, ILEGIBLE, OTRO_PAQUETE, OTRA_FIRMA }

/** Which installer the last successful launch used. */
enum class InstallerType { SISTEMA, SESION }
