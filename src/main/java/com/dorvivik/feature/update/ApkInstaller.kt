package com.dorvivik.feature.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.telemetry.Telemetry
import app.update.InstallVerdict
import app.update.InstallerType
import app.update.ListComposable
import app.update.SignatureHasher
import app.update.UpdateException
import app.update.model.UpdateLogFormatter
import com.dorvivik.core.network.update.NombreDeLaApk
import com.dorvivik.core.network.update.UpdateInstaller
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.SecureRandom

class ApkInstaller(val context: Context, val instaladorDelSistema: UpdateInstaller) {

    companion object {
        /** Constructor reemplazable del intent que recibe el resultado de la sesión de instalación. */
        @Volatile
        var sessionResultIntent: (Context) -> Intent = { context ->
            Intent("${context.packageName}.RESULTADO_DE_SESION").setPackage(context.packageName)
        }
    }

    /** Instalador usado en el último lanzamiento correcto; `null` si aún no se lanzó ninguno. */
    var installerType: InstallerType? = null

    /** Veredicto de la última APK comprobada con [checkApk]; `null` si era de esta app. */
    var lastVerdict /* = null */: InstallVerdict? = null

    var installing /* = false */: Boolean = false

    /** The last launch failed for lack of room. */
    var sinEspacio = false

    /**
     * Comprueba que la APK sea de este mismo paquete y esté firmada con las mismas
     * firmas que la app instalada. Si no lo es, lo registra y borra el fichero.
     */
    @Suppress("DEPRECATION")
    fun checkApk(apk /* = File */: File): InstallVerdict {
        val packageManager /* = PackageManager */ = context.packageManager
        // If the archive cannot be read or parsed, or the call throws, the result is null and the
        // verdict is ILEGIBLE.
        val apkInfo /* = PackageInfo? */ = runCatching {
            packageManager.getPackageArchiveInfo(
                apk.path,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // GET_SIGNING_CERTIFICATES only exists from Android P, so older versions ask
                    // for GET_SIGNATURES alone.
                    PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
                } else {
                    PackageManager.GET_SIGNATURES
                },
            )
        }.getOrNull()
        val verdict /* = InstallVerdict */ = if (apkInfo == null) {
            InstallVerdict.ILEGIBLE
        } else {
            val currentAppInfo /* = PackageInfo? */ = runCatching {
                packageManager.getPackageInfo(
                    context.packageName,
                    if (Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.P
                    ) {
                        PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
                    } else {
                        PackageManager.GET_SIGNATURES
                    },
                )
            }.getOrNull()
            if (currentAppInfo == null) {
                InstallVerdict.ILEGIBLE
            } else {
                val targetPkgName /* = String? */ = apkInfo.packageName
                val newApkHashes /* = Set<String> */ = SignatureHasher.signatureHashes(apkInfo)
                val currentPkgName /* = String */ = context.packageName
                val currentAppHashes /* = Set<String> */ = SignatureHasher.signatureHashes(currentAppInfo)
                // The checks run in a fixed order: missing package name, then a different package,
                // then the signatures. An empty hash set on either side counts as a different
                // signature, so two empty sets never pass as equal.
                when {
                    targetPkgName == null -> InstallVerdict.ILEGIBLE
                    targetPkgName != currentPkgName -> InstallVerdict.OTRO_PAQUETE
                    newApkHashes.isEmpty() || currentAppHashes.isEmpty() ||
                        newApkHashes != currentAppHashes -> InstallVerdict.OTRA_FIRMA
                    else -> InstallVerdict.DE_ESTA_APP
                }
            }
        }
        // Only rejections are kept here, so an accepted APK resets this to null.
        lastVerdict = verdict.takeIf { it != InstallVerdict.DE_ESTA_APP }
        if (verdict != InstallVerdict.DE_ESTA_APP) {
            Log.w("ETV_UPDATE", "la APK no es de esta app ($verdict): no se instala y se borra")
            // Telemetry and deletion are wrapped so that a failure in either never changes the
            // verdict that is returned.
            runCatching {
                Telemetry.logActionChecked(
                    "actualizacion:apk_rechazada:${verdict.name.lowercase()}",
                    "vcA" to NombreDeLaApk.versionDe(apk.name),
                )
            }
            runCatching { apk.delete() }
        }
        return verdict
    }

    /** Confirma la sesión con un `PendingIntent` de broadcast que recibe su resultado. */
    fun commitSession(session: PackageInstaller.Session, tramaDeSesion: Int): Unit {
        // Marca aleatoria por sesión: se guarda de forma síncrona con commit() y viaja en el
        // intent del resultado, para reconocer que el resultado es de esta sesión.
        val marcaIntent /* = Intent */ = sessionResultIntent(context).putExtra("etv_resultado_de_sesion", true)
        // 16 random bytes become 32 hex characters, for example 0x0a gives "0a".
        val bytesDeMarca /* = ByteArray */ = ByteArray(16)
        SecureRandom().nextBytes(bytesDeMarca)
        val marca /* = String */ = bytesDeMarca.joinToString("") { "%02x".format(it) }
        context.getSharedPreferences("etv_sesion_de_instalacion", Context.MODE_PRIVATE)
            .edit().putString("marca", marca).commit()
        marcaIntent.putExtra("etv_marca_de_la_sesion", marca)
        // The session id is used as the request code, so each session gets its own PendingIntent.
        // With FLAG_UPDATE_CURRENT, a later session with the same id replaces the extras,
        // including the mark.
        session.commit(
            PendingIntent.getBroadcast(
                context,
                tramaDeSesion,
                marcaIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_MUTABLE
                    } else {
                        0
                    }, // MUTABLE desde 31 para que el instalador pueda añadir el estado
            ).intentSender,
        )
    }

    /** Copia el fichero a una sesión nueva y la confirma, parando si [keepGoing] deja de
     *  devolver `true`. Si algo falla, la sesión se abandona y el error se relanza. */
    @Throws(IOException::class)
    fun writeAndCommit(
        file: File,
        keepGoing: () -> Boolean,
        beforeCommit: () -> Unit,
    ) {
        val packageInstaller /* = PackageInstaller */ = context.packageManager.packageInstaller
        val params /* = PackageInstaller.SessionParams */ =
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Before Android 12 this option does not exist, and the installer may ask the user.
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        // Declaring the size up front lets the installer check for space before any bytes are
        // written.
        params.setSize(file.length())

        val novaSessaoId /* = Int */ = packageInstaller.createSession(params)

        try {
            // This runs inside the try block, so if it throws, the new session is abandoned.
            beforeCommit()

            fun copySession(session: PackageInstaller.Session): Unit {
                fun prepareSession(forwardSession: PackageInstaller.Session): Unit {
                    FileInputStream(file).use { input ->
                        forwardSession.openWrite("base.apk", 0L, file.length()).use { out ->
                            val buf = ByteArray(65536)
                            // keepGoing is checked before every 64 KiB chunk. If it returns false
                            // before end of file, the copy throws and the catch abandons the
                            // session.
                            while (keepGoing()) {
                                val read = input.read(buf)
                                if (read == -1) {
                                    out.flush()
                                    // The data is flushed and synced before the commit, so the
                                    // installer never reads a partly written base.apk.
                                    forwardSession.fsync(out)
                                    return
                                }
                                out.write(buf, 0, read)
                            }
                            throw UpdateException("copia cortada")
                        }
                    }
                }
                prepareSession(session)
                commitSession(session, novaSessaoId)
            }

            packageInstaller.openSession(novaSessaoId).use {
                copySession(it)
            }
        } catch (e: Throwable) {
            // The abandon call is wrapped so that the original error, not a failure from
            // abandoning, is the one rethrown.
            runCatching { packageInstaller.abandonSession(novaSessaoId) }
            throw e
        }
    }

    /**
     * Instala con el instalador del sistema. Antes de Android 12, y salvo en los
     * dispositivos excluidos, se intenta primero abrirlo esperando su resultado;
     * si no se logra, se lanza sin resultado.
     */
    fun installWithSystemInstaller(file: File, vc: Long): Boolean {
        // Fire OS devices (Amazon, or an "AFT" model) carry an installer of their own.
        val hasCustomInstaller /* = Boolean */ = Build.MANUFACTURER.equals("Amazon", ignoreCase = true) || Build.MODEL.orEmpty().startsWith("AFT", ignoreCase = true)
        // This path is taken only below Android 12, and only when there is no custom installer or
        // the SDK level is listed in allowedErrorCodes.
        val vucuFallaTraseada /* = Boolean */ = Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
            (!hasCustomInstaller || Build.VERSION.SDK_INT in UpdateLogFormatter.allowedErrorCodes)

        val vuelta = if (vucuFallaTraseada) {
            instaladorDelSistema.intentParaResultado(file)?.let { tramaDeAbrir ->
                val blindIdentifier /* = String? */ = tramaDeAbrir.data?.toString()
                ListComposable.pendingResult = blindIdentifier?.let { uri ->
                    { Log.w("ETV_UPDATE", "resultado del instalador del sistema: ${file.name} ($uri)") }
                }
                val recibido /* = Boolean */ = runCatching {
                    ListComposable.resultPredicate?.invoke(tramaDeAbrir) == true
                }.getOrDefault(false)
                // If no result was received, the pending callback is cleared so it is not left
                // behind for a later install.
                if (!recibido) ListComposable.pendingResult = null
                recibido
            } ?: false
        } else {
            false
        }
        // launchInstaller is tried only when opening for a result did not succeed.
        val instalado /* = Boolean */ = vuelta || instaladorDelSistema.launchInstaller(file)
        // installerType changes only when a launch succeeds; a failure keeps the previous value.
        if (instalado) installerType = InstallerType.SISTEMA
        Log.w("ETV_UPDATE", "instalar: instalador del sistema, lanzado=$instalado vc=$vc (con resultado: $vuelta)")
        return instalado
    }
}
