/*
 * Checks two diagnostic rules. A start with the tunnel down stops at once with an interrupted
 * state. EcoPorPing turns lines of the system ping's output into a reply time, a no-reply result
 * or an error. The first test builds the panel reporter and the diagnostic by hand on the
 * activated test account.
 */
package com.dorvivik.core.network.diagnostico

import android.app.Application
import app.diagnostics.FirstRunFlag
import app.vpn.BooleanControl
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.RutasDelPanel
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.diagnostico.DiagnosticoAlPanel
import com.dorvivik.core.network.panel.diagnostico.DiagnosticoNetworkModule
import com.google.gson.Gson
import diagnostics.InterruptReason
import diagnostics.InterruptedDiagnostic
import diagnostics.PingError
import diagnostics.PingNoReply
import diagnostics.PingSuccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The diagnostic's rules (its run from the launcher: app.diagnostics.DiagnosticFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiagnosticoTest {
    @Test
    fun aDiagnosticWithoutTheTunnelIsInterrupted() {
        CuentaDePrueba.activada()
        val context = CuentaDePrueba.context
        val store = CuentaDePrueba.store
        // The panel API service is built on the broadcasts module's Retrofit, over the test
        // account's HTTP client.
        val retrofit = BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), Gson())
        val alPanel = DiagnosticoAlPanel(context, DiagnosticoNetworkModule.provideDiagnosticoApiService(retrofit), store, RutasDelPanel(context, store), Gson())
        val diagnostico = Diagnostico(SondasDeVerdad(LecturasDelAparato(context)), alPanel, FirstRunFlag(context), BooleanControl())
        CuentaDePrueba.tunelArriba(false)
        // false means the run did not start; the state records the reason.
        assertFalse(diagnostico.empezar(false))
        assertEquals(InterruptedDiagnostic(InterruptReason.SIN_TUNEL, false), diagnostico.estado.value)
    }

    @Test
    fun thePingEchoIsReadFromTheSystemPingsOutput() {
        // A comma decimal is accepted, and both times here match rounding up: 12.6 to 13 and 0.4
        // to 1.
        assertEquals(PingSuccess(13), EcoPorPing.leer("64 bytes from 10.0.0.1: icmp_seq=1 ttl=64 time=12,6 ms", 0))
        assertEquals(PingSuccess(1), EcoPorPing.leer("time<0.4 ms", 0))
        // A summary with nothing received maps to no reply; an unknown host maps to an error.
        assertEquals(PingNoReply, EcoPorPing.leer("1 packets transmitted, 0 received", 1))
        assertEquals(PingError, EcoPorPing.leer("ping: unknown host", 2))
    }
}
