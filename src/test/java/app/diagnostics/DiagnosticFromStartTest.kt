package app.diagnostics

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The first diagnostic from the launcher: the first start's "what's new" notice opens the version history,
 * where the app opens the diagnostic once its moment comes. Run, as the README's start command runs the app,
 * without a Compose test rule: the app's effects then resume on the main thread as on a device (the rule's
 * unconfined effect dispatcher resumes the moment's wait, PrimerDiagnosticoViewModel's withContext(IO), on
 * an IO thread, where NavController.navigate may not run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class DiagnosticFromStartTest {
    @Before fun antes() = ArranqueDePrueba.preparar()

    @After fun cerrar() = ArranqueDePrueba.cerrar()

    private lateinit var pantalla: View

    /** The screen's nodes, merged as a user reads them. */
    private fun nodos(vista: View = pantalla): List<SemanticsNode> = when (vista) {
        is ViewRootForTest -> generateSequence(listOf(vista.semanticsOwner.rootSemanticsNode)) { n -> n.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
        is ViewGroup -> (0 until vista.childCount).flatMap { nodos(vista.getChildAt(it)) }
        else -> emptyList()
    }

    private fun textos(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun hay(texto: String) = nodos().any { n -> textos(n).any { texto in it } }

    /**
     * Waits up to [segundos] of the app's time (and [pausaMs] of the stand-ins' and IO's for each second) until
     * [hecho]; the start waits in real time, as its network work runs under the app's timeouts.
     */
    private fun esperar(segundos: Int, pausaMs: Long = 250, hecho: () -> Boolean) {
        repeat(segundos) {
            if (hecho()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(pausaMs)
        }
        check(hecho()) { "not reached in $segundos s: " + nodos().flatMap(::textos) }
    }

    /** OK on the control that shows [texto]. */
    private fun pulsar(texto: String) {
        esperar(20) { hay(texto) }
        nodos().last { n -> texto in textos(n) && SemanticsActions.OnClick in n.config }.config[SemanticsActions.OnClick].action!!()
    }

    @Test fun theFirstDiagnosticRunsGivesItsVerdictReachesThePanelAndIsRepeatedAndCancelled() {
        lateinit var cliente: JsonObject
        CuentaDePrueba.activada(ajustes = { cliente = this })
        pantalla = ArranqueDePrueba.lanzar().window.decorView
        esperar(120, pausaMs = 1000) { hay(ArranqueDePrueba.TEXTO_DEL_INICIO) }
        pulsar("Ver todas las novedades")
        esperar(120) { hay("DIAGNÓSTICO DE LA CONEXIÓN") }
        esperar(240) { hay("El resultado ha llegado a tu proveedor.") }
        val enviado = cliente.getAsJsonArray("diagnosticos")
        assertEquals(1, enviado.size())
        assertTrue(hay("Referencia ${enviado[0].asJsonObject["referencia"].asString}"))
        pulsar("Repetir diagnóstico")
        pulsar("Cancelar")
        esperar(10) { hay("Has cancelado el diagnóstico.") }
    }
}
