package com.dorvivik.core.network.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import android.net.ConnectivityManager
import android.os.storage.StorageManager
import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.net.NetworkCapabilities
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServers
import stubs.UpdateServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [UpdateCheckAndDownloadTest.RoomyStorage::class])
class UpdateCheckAndDownloadTest {
    /** Robolectric's StorageManager can allocate nothing; this device has 4 GB to give. */
    @Implements(StorageManager::class)
    class RoomyStorage {
        @Implementation
        fun getAllocatableBytes(@Suppress("UNUSED_PARAMETER") uuid: UUID): Long = 4L shl 30
    }

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val server = UpdateServer(tls = StubServers.tls()).start()
    private val salida = SalidaDeActualizaciones(context)

    @Before fun publicNetworkAndSpace() {
        // Robolectric's device: its Wi-Fi reaches the internet, and the disk has 4 GB free.
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        ShadowStatFs.registerStats(context.cacheDir, 1_000_000, 1_000_000, 1_000_000)
        ShadowStatFs.registerStats(context.filesDir, 1_000_000, 1_000_000, 1_000_000)
    }

    @After fun stop() {
        server.stop()
        ListaDeActualizaciones.configurar("release", "")
    }

    @Test fun theUpdateCheckRefusesTheStandInsManifest() = runBlocking {
        val repo = UpdateRepository(context, salida)
        // The production update host is not this machine: the allow-list refuses before asking.
        val fuera = runCatching { repo.checkForUpdate(context, "${server.baseUrl}/manifest.json", 120, "stable", "genericTv") }
        assertTrue((fuera.exceptionOrNull() as UpdateRepository.ManifiestoIlegible).cause is SalidaDeActualizaciones.FueraDeLaLista)
        // A test build's channel admits the stand-in; its manifest is fetched and its signature refused.
        ListaDeActualizaciones.configurar("prueba", "${server.baseUrl}/manifest.json")
        try {
            repo.checkForUpdate(context, "${server.baseUrl}/manifest.json", 120, "stable", "genericTv")
            fail("an unsigned manifest was accepted")
        } catch (e: UpdateRepository.ManifiestoIlegible) {
            assertTrue(e.cause is UpdateRepository.ManifiestoRechazado)
            assertFalse(e.sinRed)
        }
        assertTrue("GET /manifest.json.sig" in server.requests)
    }

    @Test fun aDownloadIsKeptOnlyWhenItsSha256Matches() = runBlocking {
        ListaDeActualizaciones.configurar("prueba", "${server.baseUrl}/manifest.json")
        val bytes = java.io.File(StubServers.dataDir(), "actualizacion/app-genericTv.apk").readBytes()
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        val apk = ApkInfo(990001, "99.0.1", "${server.baseUrl}/apk/app-genericTv.apk", sha, bytes.size.toLong())
        val downloader = UpdateDownloader(context, salida)

        val ok = downloader.download(apk) as DownloadResult.Success
        assertTrue(ok.apkFile.readBytes().contentEquals(bytes))
        val wrong = apk.copy(versionCode = 990002, sha256 = "0".repeat(64))
        assertEquals(DownloadResult.ChecksumMismatch, downloader.download(wrong))
        assertFalse(downloader.apkFileFor(wrong).exists())
    }
}
