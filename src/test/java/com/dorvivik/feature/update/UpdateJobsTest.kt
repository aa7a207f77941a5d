package com.dorvivik.feature.update

import android.content.Context
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.storage.StorageManager
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.DorviVikApp
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.EleccionDeLaApk
import com.dorvivik.core.network.update.TipoDeEsteAparato
import com.dorvivik.core.network.update.ListaDeActualizaciones
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdatePriority
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.UpdateState
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import instalacion.LineaDeInstalador
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock
import stubs.StubServers
import stubs.UpdateServer
import updatecheck.UpdateCheckHooks

/** The update jobs from the launcher activity, with the graph it creates and the update server's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = [UpdateJobsTest.RoomyStorage::class])
class UpdateJobsTest {
    /** Robolectric's StorageManager can allocate nothing; this device has 4 GB to give. */
    @Implements(StorageManager::class)
    class RoomyStorage {
        @Implementation
        fun getAllocatableBytes(@Suppress("UNUSED_PARAMETER") uuid: UUID): Long = 4L shl 30
    }

    companion object {
        /** Public Wi-Fi and room on the device, as the update's checks ask for them. */
        fun publicWifiAndRoom(context: Context) {
            val cm = context.getSystemService(ConnectivityManager::class.java)!!
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
            ShadowStatFs.registerStats(context.cacheDir, 1_000_000, 1_000_000, 1_000_000)
            ShadowStatFs.registerStats(context.filesDir, 1_000_000, 1_000_000, 1_000_000)
        }
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val context = CuentaDePrueba.context
    private val update = CuentaDePrueba.servidores.getValue("update")
    private val server = update.server as UpdateServer

    /**
     * The device as the start prepares it, with public Wi-Fi and room; the update setting points the check at the
     * stand-in, and this is a test (debuggable) build, whose update host is the check's.
     */
    @Before fun antes() {
        ArranqueDePrueba.preparar()
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        System.setProperty("update.manifest.url", "${update.url}/manifest.json")
        publicWifiAndRoom(context)
        server.requests.clear()
    }

    @After fun cerrar() {
        ArranqueDePrueba.cerrar()
        System.clearProperty("update.manifest.url")
        ListaDeActualizaciones.configurar("release", "")
        UpdateCheckHooks.check = null
        UpdateCheckHooks.recheck = null
    }

    private fun esperar(hecho: () -> Boolean) = ArranqueDePrueba.esperar(compose, 60, hecho = hecho)

    /** The stand-in's APK offered as [version] ([vc]), with its own SHA-256 and size. */
    private fun apkDelStandIn(vc: Long, version: String): ApkInfo {
        val bytes = File(StubServers.dataDir(), "actualizacion/app-genericTv.apk").readBytes()
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        return ApkInfo(vc, version, "${update.url}/apk/app-genericTv.apk", sha, bytes.size.toLong())
    }

    /** The ids of the installer sessions that the app creates from now on. */
    private fun sesionesCreadas() = mutableListOf<Int>().also { sesiones ->
        context.packageManager.packageInstaller.registerSessionCallback(object : PackageInstaller.SessionCallback() {
            override fun onCreated(sessionId: Int) { sesiones += sessionId }
            override fun onBadgingChanged(sessionId: Int) = Unit
            override fun onActiveChanged(sessionId: Int, active: Boolean) = Unit
            override fun onProgressChanged(sessionId: Int, progress: Float) = Unit
            override fun onFinished(sessionId: Int, success: Boolean) = Unit
        }, android.os.Handler(android.os.Looper.getMainLooper()))
    }

    @Test fun theLaunchersUpdateCheckFetchesTheStandInsManifestAndRefusesItsSignature() {
        val activity = ArranqueDePrueba.hastaElInicio(compose)
        // On resume the activity schedules the check: 20 s after, with a network.
        val work = WorkManager.getInstance(context)
        val pedida = work.getWorkInfosForUniqueWork("update_check_now").get().first()
        WorkManagerTestInitHelper.getTestDriver(context)!!.run {
            setAllConstraintsMet(pedida.id)
            setInitialDelayMet(pedida.id)
        }
        // The worker reads the manifest and its signature, refuses it and asks WorkManager to try again.
        esperar { work.getWorkInfoById(pedida.id).get()?.let { it.runAttemptCount == 1 && it.state == WorkInfo.State.ENQUEUED } == true }
        assertTrue("GET /manifest.json.sig" in server.requests)
        assertEquals(UpdateState.UpToDate, activity.manager.updateState.value)
        val registro = context.getSharedPreferences("etv_comprobacion_actualizacion", Context.MODE_PRIVATE)
        assertEquals("actualizacion:comprobada:sin_manifiesto", registro.getString("ultimo_evento", null))
    }

    @Test fun theHomesUpdateCardOpensTheOfferAndUpdateNowDownloadsItAndHandsItToTheInstallerWhoseAbiRefusalMovesToTheWholeApk() {
        val activity = ArranqueDePrueba.hastaElInicio(compose)
        val engine = activity.manager
        // An offer of the stand-in's APK, signed as this app, as a check whose manifest offered it leaves it
        // (its signature can't be made here). This device makes no installer sessions for downloads and was
        // switched on four minutes ago, past the wait that keeps the installer off a fresh boot.
        val completa = apkDelStandIn(990001, "99.0.1")
        val apk = completa.copy(tipo = "arm64-v8a", completa = completa)
        val ours = Signature(byteArrayOf(1, 2, 3, 4))
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(ours)
        for (cual in listOf(apk, completa)) shadowOf(context.packageManager).setPackageArchiveInfo(
            engine.downloader.apkFileFor(cual).path,
            PackageInfo().apply { packageName = context.packageName; signatures = arrayOf(ours) },
        )
        engine.sesionesRotas = true
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4))
        val oferta = UpdateState.Suggest(apk, UpdatePriority.OPTIONAL, "- Guía más rápida")
        UpdateCheckHooks.recheck = { oferta }
        // The first offer's download doesn't match its SHA-256; the manifest read again offers another.
        engine.stateHolder.setState(oferta.copy(apk = ApkInfo(990000, "99.0.0", apk.url, "0".repeat(64), apk.sizeBytes)))

        // The home's header shows the version; up to it and OK open the offer.
        esperar { ArranqueDePrueba.hay(compose, "99.0.0") }
        ArranqueDePrueba.hastaArribaEn(compose, "99.0.0")
        ArranqueDePrueba.tecla(compose, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar { ArranqueDePrueba.hay(compose, "ACTUALIZACIÓN DISPONIBLE") }
        // Its first notes, the download's size and how the app comes back on this Android (SDK 35).
        assertTrue(ArranqueDePrueba.hay(compose, "Guía más rápida") && ArranqueDePrueba.hay(compose, "0 MB · al terminar, vuelve a abrir la app"))
        val sesiones = sesionesCreadas()
        // While the stand-in holds the APK halfway, the download dialog shows its size to the nearest MB and how far it is.
        server.aMitad = java.util.concurrent.CountDownLatch(1)
        ArranqueDePrueba.pulsar(compose, "Actualizar ahora")
        esperar { ArranqueDePrueba.hay(compose, "0 de 0 MB") && ArranqueDePrueba.hay(compose, "${apk.sizeBytes / 2 * 100 / apk.sizeBytes} %") }
        server.aMitad!!.countDown()
        server.aMitad = null
        // «Reintentar» reads the manifest again and goes on with the version it now offers.
        esperar { ArranqueDePrueba.hay(compose, "Reintentar") }
        ArranqueDePrueba.pulsar(compose, "Reintentar")
        esperar { engine.updateState.value == oferta }
        // The download is checked and handed to Android's installer by itself.
        esperar { engine.instalando.value }
        assertEquals(engine.downloader.apkFileFor(apk).absolutePath, engine.apkLanzada.value)
        assertTrue("GET /apk/app-genericTv.apk" in server.requests)
        // Before the installer, the log upload due within 3 minutes is put off 3 minutes, past the install.
        val subida = DorviVikApp.nextScheduledRun(WorkManager.getInstance(context), "etv_log_upload_arranque")!!
        assertTrue(subida >= System.currentTimeMillis() + 170_000)
        // Android's installer answers the confirmed session that its ABI doesn't fit: the install watch ends now, not 3
        // minutes on, the APK of its type is recorded as rejected and the offer moves to the whole APK, which, with the
        // card up, is fetched and handed to the installer by itself. (Robolectric hands receivers the PendingIntent's own
        // intent, whose flag the shadow's first answer used up; only the last confirmed session's mark is taken.)
        for (sesion in sesiones) PendingIntent.getBroadcast(
            context, sesion, ApkInstaller.sessionResultIntent(context), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE,
        )?.send(context, 0, Intent().putExtra("etv_resultado_de_sesion", true).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "Failure [INSTALL_FAILED_NO_MATCHING_ABIS: no native code]"))
        ArranqueDePrueba.esperar(compose, 60) { engine.updateState.value == oferta.copy(apk = completa) }
        assertEquals(EleccionDeLaApk.Rechazada(990001, "arm64-v8a"), TipoDeEsteAparato.rechazada(context))
        ArranqueDePrueba.esperar(compose, 60) { engine.apkLanzada.value == engine.downloader.apkFileFor(completa).absolutePath }
    }

    @Test fun anApkSignedByAnotherIsRecordedAsRejectedAndFetchedAgainByItselfAfterAWait() {
        val activity = ArranqueDePrueba.hastaElInicio(compose)
        val engine = activity.manager
        // The stand-in's APK as this app's package, signed by another.
        val apk = apkDelStandIn(990002, "99.0.2")
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(Signature(byteArrayOf(1, 2, 3, 4)))
        shadowOf(context.packageManager).setPackageArchiveInfo(engine.downloader.apkFileFor(apk).path,
            PackageInfo().apply { packageName = context.packageName; signatures = arrayOf(Signature(byteArrayOf(9, 9))) })
        engine.sesionesRotas = true
        engine.stateHolder.setState(UpdateState.Suggest(apk, UpdatePriority.OPTIONAL, "- Guía más rápida"))
        esperar { ArranqueDePrueba.hay(compose, "99.0.2") }
        ArranqueDePrueba.hastaArribaEn(compose, "99.0.2")
        ArranqueDePrueba.tecla(compose, KeyEvent.KEYCODE_DPAD_CENTER)
        esperar { ArranqueDePrueba.hay(compose, "Actualizar ahora") }
        ArranqueDePrueba.pulsar(compose, "Actualizar ahora")
        // The card says it wasn't installed; the refusal is recorded and the engine waits to fetch it again.
        esperar { ArranqueDePrueba.hay(compose, "NO INSTALADA") && engine.proximoReintento.value != null }
        assertEquals("990002;${apk.sha256};OTRA_FIRMA;${engine.todayIndex()};1",
            context.getSharedPreferences("etv_apk_rechazada", Context.MODE_PRIVATE).getString("ultima", null))
        engine.scope.cancel()
    }

    @Test fun onReturnTheOffersSavedApkIsReadyToInstall() {
        val activity = ArranqueDePrueba.hastaElInicio(compose)
        val engine = activity.manager
        // A download of the offer (newer than this build) that an earlier run saved, on a device that makes no
        // installer sessions.
        val apk = apkDelStandIn(3000003, "99.0.3")
        val guardada = engine.downloader.apkFileFor(apk).apply { parentFile!!.mkdirs(); writeBytes(File(StubServers.dataDir(), "actualizacion/app-genericTv.apk").readBytes()) }
        runBlocking { engine.repository.savePendingApk(guardada, apk.sha256, 3000003) }
        engine.sesionesRotas = true
        engine.stateHolder.setState(UpdateState.Suggest(apk, UpdatePriority.OPTIONAL, "- Guía más rápida"))
        esperar { ArranqueDePrueba.hay(compose, "NUEVA VERSIÓN 99.0.3") }
        // Away and back: the home's pill offers to install it, with no download.
        ArranqueDePrueba.actividad!!.pause().resume()
        esperar { ArranqueDePrueba.hay(compose, "INSTALAR 99.0.3") }
        assertTrue("GET /apk/app-genericTv.apk" !in server.requests)
    }

    @Test fun androidsPromptLeftUnopenedWithTheAppAwayOpensOnReturnOnlyWhileTheManifestOffersItsVersion() {
        val engine = ArranqueDePrueba.hastaElInicio(compose).manager
        // The stand-in's APK (newer than this build), signed as this app, downloaded to a file and confirmed in an installer session.
        val apk = apkDelStandIn(3000004, "99.0.4")
        val ours = Signature(byteArrayOf(1, 2, 3, 4))
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(ours)
        shadowOf(context.packageManager).setPackageArchiveInfo(engine.downloader.apkFileFor(apk).path,
            PackageInfo().apply { packageName = context.packageName; signatures = arrayOf(ours) })
        engine.sesionesRotas = true
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4))
        val sesiones = sesionesCreadas()
        val oferta = UpdateState.Suggest(apk, UpdatePriority.OPTIONAL, "- Guía más rápida")
        UpdateCheckHooks.recheck = { oferta }
        engine.stateHolder.setState(oferta)
        esperar { ArranqueDePrueba.hay(compose, "99.0.4") }
        ArranqueDePrueba.hastaArribaEn(compose, "99.0.4")
        ArranqueDePrueba.tecla(compose, KeyEvent.KEYCODE_DPAD_CENTER)
        ArranqueDePrueba.pulsar(compose, "Actualizar ahora")
        esperar { engine.instalando.value }
        // Android asks the user to confirm the session while the app is away: its prompt can't open then.
        val confirmar = Intent("android.content.pm.action.CONFIRM_INSTALL")
        val app = shadowOf(context as android.app.Application)
        val fuera = { ArranqueDePrueba.actividad!!.pause().stop(); while (app.nextStartedActivity != null) Unit }
        val pideConfirmar = {
            for (sesion in sesiones) PendingIntent.getBroadcast(context, sesion, ApkInstaller.sessionResultIntent(context),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)?.send(context, 0, Intent().putExtra("etv_resultado_de_sesion", true)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirmar))
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        fuera()
        pideConfirmar()
        assertEquals(null, app.nextStartedActivity)
        // Back in the app, the prompt opens.
        ArranqueDePrueba.actividad!!.restart().resume()
        esperar { app.nextStartedActivity?.action == confirmar.action }
        // The line in front of Android's installer, held while it comes up, goes 4 s on.
        esperar { !LineaDeInstalador.ocupada.value }
        // Away again, the manifest offers that version no longer when Android asks again: on return it stays closed.
        fuera()
        UpdateCheckHooks.recheck = { UpdateState.UpToDate }
        engine.stateHolder.setState(UpdateState.UpToDate)
        esperar { engine.downloadFlow.value is DownloadState.Idle }
        pideConfirmar()
        ArranqueDePrueba.actividad!!.restart().resume()
        esperar { ShadowLog.getLogsForTag("ETV_UPDATE").any { it.msg.startsWith("al volver: el aviso de Android que quedó por abrir no se abre") } }
        assertEquals(null, app.nextStartedActivity)
    }

    @Test fun aReleaseBuildReadsNoManifestOutsideTheProductionHost() = runBlocking {
        val repo = UpdateRepository(context, SalidaDeActualizaciones(context))
        val antes = server.requests.size
        val fuera = runCatching { repo.checkForUpdate(context, "${update.url}/manifest.json", 120, "stable", "genericTv") }
        assertTrue((fuera.exceptionOrNull() as UpdateRepository.ManifiestoIlegible).cause is SalidaDeActualizaciones.FueraDeLaLista)
        assertEquals(antes, server.requests.size)
    }
}
