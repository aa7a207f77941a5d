/*
 * Logs in to a local line server through UpstreamRepository and checks that a refused password
 * never creates a session or replaces an existing one.
 */
package com.dorvivik.core.network

import android.app.Application
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.LineServer

/** The IPTV line's login through UpstreamRepository, against the line-server stand-in (its reads: NetworkJobsFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpstreamRepositoryTest {
    private val linea = LineServer().start()
    private val cliente = OkHttpClient()
    private val repo = UpstreamRepository(cliente)

    @After
    fun parar() = linea.stop()

    @Test
    fun aRefusedLoginKeepsTheSessionItHad() = runBlocking {
        // Before any login the provider check reports false.
        assertFalse(repo.proveedorResponde())
        assertTrue(repo.login(linea.username, "mala", linea.baseUrl).isFailure)
        assertFalse(repo.hasSession)
        // Without a session, a list read fails with IllegalStateException.
        assertTrue(runCatching { repo.getLiveCategories() }.exceptionOrNull() is IllegalStateException)
        repo.login(linea.username, linea.password, linea.baseUrl)
        // A refused login after a good one keeps the earlier password, and the provider check now
        // answers true.
        assertTrue(repo.login(linea.username, "mala", linea.baseUrl).isFailure)
        assertEquals(linea.password, repo.currentCredentials?.password)
        assertTrue(repo.proveedorResponde())
    }
}
