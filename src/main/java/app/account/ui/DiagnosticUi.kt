/*
 * Draws the connection diagnostic screen from a view model's state flow. DiagnosticoScreen asks
 * the model to open a run, collects the diagnostic state and the reached-provider flag, and picks
 * a layout by the state's type. An in-progress run is handed to diagnosticResult, which lists each
 * row with its measure or its wait. A finished run lists the checks coloured by colorDe and then a
 * quality summary. An interrupted run shows motivo's text, and any other state shows a preparing
 * line. fila draws every label-and-value row for both the running and the finished lists.
 */
package app.account.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.diagnostics.CheckStatus
import app.diagnostics.CheckType
import app.diagnostics.DiagnosticRules
import app.diagnostics.FinishedDiagnostic
import app.diagnostics.InProgressDiagnostic
import app.diagnostics.MeasureState
import app.ui4.ButtonStyle
import app.ui4.Medidas
import app.ui4.Paleta
import app.ui4.PendingResultGate
import app.ui4.Text
import app.ui4.AppColorsRed as Tono
import app.ui4.optionButton
import app.ui4.pendingResultGate
import com.dorvivik.feature.profile.DiagnosticoViewModel
import diagnostics.InterruptReason
import diagnostics.InterruptedDiagnostic

/** La pantalla del diagnóstico de la conexión (ruta Diagnostico) y su parte en curso. */
object DiagnosticUi {

    /**
     * Abre el diagnóstico al entrar ([automatico] cuando lo lanza la app) y dibuja su estado: en
     * curso con Cancelar; terminado o interrumpido con Repetir diagnóstico y Volver.
     */
    @JvmStatic
    @Composable
    fun DiagnosticoScreen(automatico: Boolean, onBack: () -> Unit, vm: DiagnosticoViewModel = hiltViewModel()) {
        // Keyed on automatico, so vm.abrir runs on the first composition and again only when
        // automatico changes, not on every recomposition.
        LaunchedEffect(automatico) { vm.abrir(automatico) }
        val estado by vm.estado.collectAsState()
        val llegoAlPanel by vm.llegaAlProveedor.collectAsState()
        // The gate survives recompositions. This same instance is handed to both the
        // LaunchedEffect and the Repeat button's modifier below.
        val gate = remember { PendingResultGate() }
        // System back goes straight to onBack in every state, including while a run is in
        // progress.
        BackHandler(onBack = onBack)
        Column(
            Modifier.fillMaxSize().background(app.ui4.ThemeColors.background)
                .padding(horizontal = Medidas.margenHorizontal, vertical = Medidas.margenSuperior)
        ) {
            Text("DIAGNÓSTICO DE LA CONEXIÓN", color = Tono.MENTA.color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            // The state is copied into actual once, so each branch can smart-cast it to its
            // subtype.
            when (val actual = estado) {
                is InProgressDiagnostic -> diagnosticResult(actual, vm::cancelar)
                is FinishedDiagnostic -> {
                    val resultado = actual.result
                    // Each pair from buildChecks is destructured into a check type and its status,
                    // and it gives one row. The live speed is passed as null because the run has
                    // already ended.
                    DiagnosticRules.buildChecks(resultado.measures).forEach { (tipo, estadoDeLaFila) ->
                        fila(tipo, MetricFormatter.metricValue(tipo, resultado.measures, null), colorDe(estadoDeLaFila))
                    }
                    Spacer(Modifier.height(10.dp))
                    // When classifyResolution returns null, the line shows "—" in place of a
                    // quality name.
                    Text("Calidad posible: ${resultado.classifyResolution()?.name ?: "—"} · Referencia ${resultado.reference}",
                        color = Color.White, fontSize = 13.sp)
                    if (llegoAlPanel) Text("El resultado ha llegado a tu proveedor.", color = Paleta.textoApagado, fontSize = 11.sp)
                }
                is InterruptedDiagnostic -> Text(motivo(actual.reason), color = Paleta.error, fontSize = 14.sp)
                else -> Text("Preparando el diagnóstico…", color = Paleta.textoPrincipal, fontSize = 14.sp)
            }
            // Only an in-progress state hides these buttons. Finished, interrupted and the
            // still-preparing fallback all show Repeat and Back.
            if (estado !is InProgressDiagnostic) {
                Spacer(Modifier.height(18.dp))
                // Keyed on estado, so hasPendingResult runs again each time the state changes
                // while the buttons are shown. The effect is dropped when a run starts and the
                // block leaves composition.
                LaunchedEffect(estado) { gate.hasPendingResult() }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    optionButton("Repetir diagnóstico", ButtonStyle.PRINCIPAL, vm::repetir, Modifier.pendingResultGate(gate))
                    optionButton("Volver", ButtonStyle.CRISTAL, onBack)
                }
            }
        }
    }

    /** Las filas de un diagnóstico en curso, cada una con su medida o su espera, y Cancelar ([onClose]). */
    @JvmStatic
    @Composable
    fun diagnosticResult(diagnostic: InProgressDiagnostic, onClose: () -> Unit) {
        // This gate belongs to the running view alone and is not the one in DiagnosticoScreen.
        val gate = remember { PendingResultGate() }
        // The gate is remembered and never replaced, so this effect runs once for as long as this
        // view stays composed.
        LaunchedEffect(gate) { gate.hasPendingResult() }
        Column {
            diagnostic.rows.forEach { (tipo, medida) ->
                val valor = when (medida) {
                    MeasureState.HECHA -> MetricFormatter.metricValue(tipo, diagnostic.measures, diagnostic.liveSpeed)
                    // Only the speed row with a non-null liveSpeed shows a figure while measuring.
                    // For example, speed measuring with a live value shows the formatted value,
                    // while any other row being measured shows "Midiendo…".
                    MeasureState.MIDIENDO -> if (tipo == CheckType.VELOCIDAD && diagnostic.liveSpeed != null) {
                        MetricFormatter.metricValue(tipo, diagnostic.measures, diagnostic.liveSpeed)
                    } else "Midiendo…"
                    MeasureState.EN_COLA -> "En cola"
                }
                // Only finished measures are white; rows being measured or queued are dimmed.
                fila(tipo, valor, if (medida == MeasureState.HECHA) Color.White else Paleta.textoApagado)
            }
            Spacer(Modifier.height(18.dp))
            // From DiagnosticoScreen, onClose is vm::cancelar.
            optionButton("Cancelar", ButtonStyle.CRISTAL, onClose, Modifier.pendingResultGate(gate))
        }
    }

    @Composable
    private fun fila(tipo: CheckType, valor: String, color: Color) {
        Row(Modifier.padding(vertical = 4.dp)) {
            // The label column has a fixed 260 dp width, so the values of every row start at the
            // same x.
            Text(MetricFormatter.metricLabel(tipo), Modifier.width(260.dp), color = Paleta.textoPrincipal, fontSize = 12.sp)
            Text(valor, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }

    /**
     * This when has no else branch, so a new CheckStatus value does not compile until it is given
     * a colour here.
     */
    private fun colorDe(estado: CheckStatus): Color = when (estado) {
        CheckStatus.CORRECTO -> Tono.MENTA.color
        CheckStatus.INSUFICIENTE -> Paleta.error
        CheckStatus.SIN_MEDIR -> Paleta.textoApagado
    }

    /**
     * Exhaustive like colorDe: each InterruptReason needs its own message for this to compile.
     */
    private fun motivo(razon: InterruptReason): String = when (razon) {
        InterruptReason.CANCELADO -> "Has cancelado el diagnóstico."
        InterruptReason.SIN_TUNEL -> "No hay conexión segura: el diagnóstico no ha podido hacerse."
        InterruptReason.REPRODUCIENDO -> "El diagnóstico se ha parado porque ha empezado una reproducción."
        InterruptReason.TIEMPO -> "El diagnóstico ha tardado demasiado y se ha parado."
    }
}
