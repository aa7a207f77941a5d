/*
 * Checks ApkInstaller.checkApk's verdict on APK files whose package and signatures are set through
 * Robolectric's package manager shadow. apk() writes a small file in the cache dir and registers
 * archive info for its path only when a package name is given. The installed app is given the
 * single signature ours first, and each file is judged against it. Accepted files stay on disk and
 * refused ones are deleted.
 */
package com.dorvivik.feature.update

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.Signature
import androidx.test.core.app.ApplicationProvider
import app.update.InstallVerdict
import com.dorvivik.core.network.update.UpdateInstaller
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApkInstallerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val installer = ApkInstaller(context, UpdateInstaller(context))
    private val ours = Signature(byteArrayOf(1, 2, 3, 4))

    private fun apk(name: String, pkg: String?, vararg signatures: Signature): File {
        val file = File(context.cacheDir, name).apply { writeBytes(byteArrayOf(0x50, 0x4B, 3, 4)) }
        // With a null pkg no archive info is registered, so the package manager cannot parse the
        // file.
        if (pkg != null) shadowOf(context.packageManager).setPackageArchiveInfo(
            file.path, PackageInfo().apply { packageName = pkg; this.signatures = arrayOf(*signatures) },
        )
        return file
    }

    @Test fun onlyThisPackageSignedWithTheSameCertificatesIsInstalled() {
        // This must come before any check, because each verdict compares the file's signatures
        // with the installed app's.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(ours)

        val good = apk("good.apk", context.packageName, ours)
        assertEquals(InstallVerdict.DE_ESTA_APP, installer.checkApk(good))
        assertTrue(good.exists())

        // Anything else is refused and its file deleted.
        val otherKey = apk("otra-firma.apk", context.packageName, Signature(byteArrayOf(9, 9)))
        assertEquals(InstallVerdict.OTRA_FIRMA, installer.checkApk(otherKey))
        assertFalse(otherKey.exists())
        // Our signature plus an extra one is still refused: the set must match exactly, not merely
        // include ours.
        val extra = apk("dos-firmas.apk", context.packageName, ours, Signature(byteArrayOf(7)))
        assertEquals(InstallVerdict.OTRA_FIRMA, installer.checkApk(extra))
        val otherApp = apk("otro.apk", "com.example.other", ours)
        assertEquals(InstallVerdict.OTRO_PAQUETE, installer.checkApk(otherApp))
        assertFalse(otherApp.exists())
        val unreadable = apk("roto.apk", null)
        assertEquals(InstallVerdict.ILEGIBLE, installer.checkApk(unreadable))
        assertFalse(unreadable.exists())
        // lastVerdict keeps the verdict of the most recent check.
        assertEquals(InstallVerdict.ILEGIBLE, installer.lastVerdict)
    }
}
