/*
 * Starts the app from its launcher under Robolectric, with a package installer whose createSession
 * always throws, and takes an offered update from the home's card to Android's installer. The
 * setup marks the build debuggable and sets the manifest URL, Wi-Fi and storage. It also gives
 * matching signatures to the installed app and to the file the downloader will write. The test
 * then checks, in order, that the hint line appears, that instalando turns true, that an
 * ACTION_VIEW activity starts, and that the line goes away. cerrar undoes the system property,
 * hook and update list it set.
 */
package com.dorvivik.feature.update

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.ListaDeActualizaciones
import com.dorvivik.core.network.update.UpdatePriority
import com.dorvivik.core.network.update.UpdateState
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.shadows.ShadowSystemClock
import stubs.StubServers
import updatecheck.UpdateCheckHooks

/**
 * An update handed to Android's own installer (this device makes no installer session) from the home's update card:
 * the line in front of its prompt says how to pick «Instalar» with the remote, the installer opens, and the line goes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = [UpdateJobsTest.RoomyStorage::class, InstallHintFromStartTest.NoSessions::class])
class InstallHintFromStartTest {
    /**
     * Only createSession is replaced, and it throws IOException, so every session attempt fails
     * while the rest of ShadowPackageInstaller behaves as usual.
     */
    @Implements(PackageInstaller::class)
    class NoSessions : ShadowPackageInstaller() {
        @Implementation
        public override fun createSession(params: PackageInstaller.SessionParams): Int = throw IOException("sin sesiones")
    }

    /**
     * The empty rule launches no activity itself; ArranqueDePrueba starts the app and hands the
     * rule to each UI step.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context = CuentaDePrueba.context
    private val update = CuentaDePrueba.servidores.getValue("update")

    @After fun cerrar() {
        ArranqueDePrueba.cerrar()
        UpdateCheckHooks.recheck = null
        System.clearProperty("update.manifest.url")
        ListaDeActualizaciones.configurar("release", "")
    }

    @Test fun theLineInFrontOfAndroidsInstallerTellsHowToPickInstall() {
        ArranqueDePrueba.preparar()
        // These three settings are made before hastaElInicio builds the start screen and its
        // update engine.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        System.setProperty("update.manifest.url", "${update.url}/manifest.json")
        UpdateJobsTest.publicWifiAndRoom(context)
        val engine = ArranqueDePrueba.hastaElInicio(compose).manager
        // The stand-in's APK, signed as this app, offered as a check leaves it.
        val bytes = File(StubServers.dataDir(), "actualizacion/app-genericTv.apk").readBytes()
        // Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 gives the
        // 64-character string the download is checked against.
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        val apk = ApkInfo(990001, "99.0.1", "${update.url}/apk/app-genericTv.apk", sha, bytes.size.toLong())
        val ours = Signature(byteArrayOf(1, 2, 3, 4))
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(ours)
        // Archive info is registered at the exact path apkFileFor gives, so the downloaded file
        // parses as this package signed with ours.
        shadowOf(context.packageManager).setPackageArchiveInfo(
            engine.downloader.apkFileFor(apk).path,
            PackageInfo().apply { packageName = context.packageName; signatures = arrayOf(ours) },
        )
        // As in UpdateJobsTest, the download goes to a file rather than a session, and the clock
        // is moved past the wait after boot.
        engine.sesionesRotas = true
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4))
        val oferta = UpdateState.Suggest(apk, UpdatePriority.OPTIONAL, "- Guía más rápida")
        // A re-read before installing returns the same offer, so the install is not called off.
        UpdateCheckHooks.recheck = { oferta }
        engine.stateHolder.setState(oferta)
        // The version shows in the home's header; focus is moved up to it and the centre key opens
        // the offer.
        ArranqueDePrueba.esperar(compose) { ArranqueDePrueba.hay(compose, "99.0.1") }
        ArranqueDePrueba.hastaArribaEn(compose, "99.0.1")
        ArranqueDePrueba.tecla(compose, KeyEvent.KEYCODE_DPAD_CENTER)
        ArranqueDePrueba.pulsar(compose, "Actualizar ahora")
        val linea = "En el siguiente aviso, elige «Instalar» con las flechas del mando y pulsa OK."
        // Waits up to 60 steps with a 100 ms pause for the hint line.
        ArranqueDePrueba.esperar(compose, 60, pausaMs = 100) { ArranqueDePrueba.hay(compose, linea) }
        ArranqueDePrueba.esperar(compose, 20) { engine.instalando.value }
        // nextStartedActivity consumes the first activity started in the app. Its action must be
        // ACTION_VIEW, the hand-off to Android's installer made without a session.
        assertEquals(Intent.ACTION_VIEW, shadowOf(CuentaDePrueba.context as android.app.Application).nextStartedActivity.action)
        // The hint line must disappear after the installer opens.
        ArranqueDePrueba.esperar(compose, 20) { !ArranqueDePrueba.hay(compose, linea) }
    }
}
