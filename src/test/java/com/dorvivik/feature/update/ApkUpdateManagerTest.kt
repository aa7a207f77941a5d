package com.dorvivik.feature.update

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.storage.StorageManager
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import app.devicekey.SecureStore
import app.update.UpdateStateHolder2
import app.vpn.BooleanControl
import app.devicekey.ClientIdLoader
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.InstallPermissionGate
import com.dorvivik.core.network.update.ListaDeActualizaciones
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.network.update.UpdatePriority
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import stubs.StubServers
import stubs.UpdateServer
import updatecheck.UpdateCheckHooks

/** The update engine as the graph builds it, against the update server's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ApkUpdateManagerTest.RoomyStorage::class])
class ApkUpdateManagerTest {
    /** Robolectric's StorageManager can allocate nothing; this device has 4 GB to give. */
    @Implements(StorageManager::class)
    class RoomyStorage {
        @Implementation
        fun getAllocatableBytes(@Suppress("UNUSED_PARAMETER") uuid: UUID): Long = 4L shl 30
    }

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = UpdateServer(tls = StubServers.tls()).start()
    private val ours = Signature(byteArrayOf(1, 2, 3, 4))
    private val bytes = File(StubServers.dataDir(), "actualizacion/app-genericTv.apk").readBytes()
    private val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    private lateinit var holder: UpdateStateHolder2
    private lateinit var engine: ApkUpdateManager

    @Before fun deviceAndEngine() {
        // A test build's channel lets the app reach the stand-in; the device has public Wi-Fi and room.
        ListaDeActualizaciones.configurar("prueba", "${server.baseUrl}/manifest.json")
        UpdateJobsTest.publicWifiAndRoom(context)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(ours)
        // FileProvider keeps each authority's roots for the process; this test's data folder is a new one.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }

        val salida = SalidaDeActualizaciones(context)
        val installer = UpdateInstaller(context)
        holder = UpdateStateHolder2()
        engine = ApkUpdateManager(
            holder, DownloadStateHolder(), UpdateDownloader(context, salida), installer,
            ApkInstaller(context, installer), UpdateRepository(context, salida),
            InstallPermissionGate(installer, SecureStore(context)),
            EtvReporteDeInstalacion(context, dagger.Lazy<ClientIdLoader> { error("sin identidad") }), BooleanControl(), context,
        )
        // This device will not create installer sessions for downloads, so the download goes to a file;
        // it was switched on four minutes ago, past the wait that keeps the installer off a fresh boot.
        engine.sesionesRotas = true
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4))
    }

    @After fun stop() {
        server.stop()
        ListaDeActualizaciones.configurar("release", "")
        UpdateCheckHooks.recheck = null
    }

    private fun offer(sha256: String = sha, signedBy: Signature = ours): ApkInfo {
        val apk = ApkInfo(990001, "99.0.1", "${server.baseUrl}/apk/app-genericTv.apk", sha256, bytes.size.toLong())
        shadowOf(context.packageManager).setPackageArchiveInfo(
            engine.downloader.apkFileFor(apk).path,
            PackageInfo().apply { packageName = context.packageName; signatures = arrayOf(signedBy) },
        )
        val state = UpdateState.Suggest(apk, UpdatePriority.RECOMMENDED, null)
        // As a check that found this offer leaves it: reading the manifest again gives the same state.
        if (UpdateCheckHooks.recheck == null) UpdateCheckHooks.recheck = { state }
        holder.setState(state)
        // The user's "Actualizar ahora" (UpdateViewModel.actualizarAhora): a voluntary offer waits for it.
        engine.processApk()
        return apk
    }

    private fun installerSessions() = context.packageManager.packageInstaller.allSessions
        .filter { it.appPackageName == context.packageName }

    private fun <T> awaitThat(what: String, read: () -> T?): T {
        // 30 s of real time: Robolectric's clock, which System.currentTimeMillis reads here, may jump or stand.
        repeat(1_500) {
            ShadowLooper.idleMainLooper()
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what (download: ${engine.downloadFlow.value})")
    }

    @Test fun aDownloadWhoseSha256DiffersIsRefused() {
        val apk = offer(sha256 = "0".repeat(64))

        val error = awaitThat("the refusal") { engine.downloadFlow.value as? DownloadState.Error }
        assertEquals(ErrorReason.CHECKSUM_MISMATCH, error.reason)
        assertFalse(engine.downloader.apkFileFor(apk).exists())
        assertTrue(installerSessions().isEmpty())
    }

    @Test fun aVersionAlreadyDownloadedWholeThreeTimesTodayIsNotFetchedAgainByItself() {
        // As the engine counts whole downloads: version | day | count, in its state preferences.
        context.getSharedPreferences("etv_descargas_automaticas", 0).edit()
            .putString("ultima", "990001|${engine.todayIndex()}|3").commit()
        val apk = offer()

        assertEquals(ErrorReason.NETWORK, awaitThat("the cap") { engine.downloadFlow.value as? DownloadState.Error }.reason)
        assertFalse("GET /apk/app-genericTv.apk" in server.requests)
        assertFalse(engine.downloader.apkFileFor(apk).exists())
    }

    @Test fun anApkOfAnotherCertificateIsDeletedAndNotInstalled() {
        val apk = offer(signedBy = Signature(byteArrayOf(9, 9)))

        val error = awaitThat("the refusal") { engine.downloadFlow.value as? DownloadState.Error }
        assertEquals(ErrorReason.REJECTED_APK, error.reason)
        assertFalse(engine.downloader.apkFileFor(apk).exists())
        assertTrue(installerSessions().isEmpty())
    }

    @Test fun theManifestReadAgainBeforeInstallingIsRefusedForItsSignatureAndNothingIsInstalled() {
        // As the update check leaves it: a re-read fetches the stand-in's manifest, signed by no key of the app.
        val repo = UpdateRepository(context, SalidaDeActualizaciones(context))
        UpdateCheckHooks.recheck = {
            repo.checkForUpdate(context, "${server.baseUrl}/manifest.json", 120, "stable", "genericTv")
        }
        val apk = offer()

        val error = awaitThat("the refusal") { engine.downloadFlow.value as? DownloadState.Error }
        assertEquals(ErrorReason.NETWORK, error.reason)
        assertTrue("GET /manifest.json.sig" in server.requests)
        assertFalse(engine.downloader.apkFileFor(apk).exists())
        assertTrue(installerSessions().isEmpty())
        assertNull(engine.apkLanzada.value)
    }
}
