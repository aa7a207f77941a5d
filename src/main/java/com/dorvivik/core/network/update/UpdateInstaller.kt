package com.dorvivik.core.network.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Launches the system installer for a downloaded APK through a FileProvider
 * URI, and checks or requests the permission to install unknown apps.
 */
@Singleton
class UpdateInstaller @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Builds an `ACTION_INSTALL_PACKAGE` intent for [apkFile] that asks for
     * the install result. Read access to the FileProvider URI is granted
     * explicitly to each known package installer. Returns `null` if the APK
     * file is missing or the FileProvider URI cannot be built.
     */
    fun intentParaResultado(apkFile: File): Intent? {
        // A missing file returns null before any URI is built or any permission granted.
        if (!apkFile.exists()) return null
        // The authority must match the declared FileProvider; a file outside its configured paths
        // makes getUriForFile throw, which becomes null here.
        val uri = runCatching {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile,
            )
        }.onFailure { Log.e(TAG, "FileProvider.getUriForFile failed", it) }
            .getOrNull() ?: return null

        // Give every known package installer read permission on our FileProvider URI.
        KNOWN_PACKAGE_INSTALLERS.forEach { installer ->
            runCatching {
                // Each grant fails on its own, so an installer absent on this device does not stop
                // the others or the intent.
                context.grantUriPermission(
                    installer,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
        }

        // Unlike launchInstaller, this intent has no FLAG_ACTIVITY_NEW_TASK; EXTRA_RETURN_RESULT
        // only reports back when an activity starts it for a result.
        return Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // This flag covers whichever activity resolves the intent, including installers
            // missing from the list.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Ask the installer to return the result to the caller.
            putExtra(Intent.EXTRA_RETURN_RESULT, true)
            // Names this app as the installer of the package.
            putExtra(
                Intent.EXTRA_INSTALLER_PACKAGE_NAME,
                context.packageName,
            )
        }
    }

    /**
     * Launches the system installer for [apkFile] via ACTION_VIEW intent
     * against a FileProvider URI.
     */
    fun launchInstaller(apkFile: File): Boolean {
        if (!apkFile.exists()) {
            Log.e(TAG, "launchInstaller: APK no existe: ${apkFile.absolutePath}")
            return false
        }

        val uri = runCatching {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile,
            )
        }.onFailure { Log.e(TAG, "FileProvider.getUriForFile failed", it) }
            .getOrNull() ?: return false

        KNOWN_PACKAGE_INSTALLERS.forEach { installer ->
            runCatching {
                context.grantUriPermission(
                    installer,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The context is the application context, which has no task of its own; starting an
            // activity from it without this flag throws.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Every failure turns into false, so callers get a Boolean and never an exception.
        return runCatching {
            context.startActivity(intent)
            true
        }.onFailure { e ->
            when (e) {
                is android.content.ActivityNotFoundException ->
                    Log.e(TAG, "No activity to handle ACTION_VIEW for APK", e)
                else ->
                    Log.e(TAG, "launchInstaller failed", e)
            }
        }.getOrDefault(false)
    }

    // ------------------------------------------------------------------
    // Install permission guard
    // ------------------------------------------------------------------

    /**
     * True if this app may currently install packages without the user
     * first allowing "install unknown apps".
     */
    fun canRequestPackageInstalls(): Boolean {
        // 8.0 (API 26) and above: REQUEST_INSTALL_PACKAGES is granted or
        // revoked per source app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.packageManager.canRequestPackageInstalls()
        }
        // Before 8.0: read the global unknown-sources setting; assume
        // allowed if it cannot be read.
        return runCatching {
            // Before API 26 an unreadable setting reports true, so the caller goes ahead without
            // opening settings.
            android.provider.Settings.Secure.getInt(
                context.contentResolver,
                android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS,
            ) == 1
        }.getOrDefault(true)
    }

    /**
     * Opens the per-package unknown-sources settings screen, falling back to
     * the global security settings screen when that one is missing.
     */
    fun launchUnknownSourcesSettings(): Boolean {
        val pkg = context.packageName
        val primary = Intent(
            android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:$pkg"),
        ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

        // The return inside this inline block leaves the whole function, so the fallback runs only
        // after the first start threw.
        runCatching {
            context.startActivity(primary)
            return true
        }.onFailure {
            // Only a missing settings activity falls back; any other failure returns false without
            // trying the security settings screen.
            if (it is android.content.ActivityNotFoundException) {
                // Fall through to the general security settings page.
            } else {
                Log.e(TAG, "launchUnknownSourcesSettings failed", it)
                return false
            }
        }

        // Fallback: general security settings page.
        val fallback = Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return runCatching {
            context.startActivity(fallback)
            true
        }.onFailure { Log.e(TAG, "Failed to launch any Settings activity", it) }
            .getOrDefault(false)
    }

    companion object {
        private const val TAG = "ETV_UPDATE"

        /** Package installers that are granted read access to the APK URI. */
        private val KNOWN_PACKAGE_INSTALLERS = listOf(
            "com.google.android.packageinstaller",
            "com.android.packageinstaller",
            "com.miui.global.packageinstaller",
            "com.miui.packageinstaller",
        )
    }
}
