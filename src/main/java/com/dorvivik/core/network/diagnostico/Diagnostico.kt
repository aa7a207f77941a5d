package com.dorvivik.core.network.diagnostico

import com.dorvivik.core.network.panel.diagnostico.DiagnosticoAlPanel
import com.dorvivik.core.network.panel.diagnostico.DiagnosticoDto
import app.diagnostics.DiagnosticState
import app.diagnostics.FinishedDiagnostic
import app.diagnostics.FirstRunFlag
import diagnostics.IdleDiagnostic
import diagnostics.InterruptReason
import diagnostics.InterruptedDiagnostic
import app.diagnostics.NetworkSpeedTester
import app.diagnostics.PlaybackSession
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tunnel.TunnelMonitor
import app.vpn.BooleanControl

/** Ciclo de diagnóstico: mide con las sondas y manda cada resultado al panel. */
@Singleton
class Diagnostico @Inject constructor(
    sondas: SondasDeVerdad,
    private val alPanel: DiagnosticoAlPanel,
    private val primer: FirstRunFlag,
    reproduccion: BooleanControl
) {
    /**
     * Own scope for the cycle, so a started measurement keeps running after the caller of empezar
     * returns.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** El ciclo: muestreador, comprobación del túnel, eje del túnel y
     *  sumidero que manda cada resultado al panel. */
    private val ciclo = PlaybackSession(
        muestreador = NetworkSpeedTester(sondas),
        scope = scope,
        hayTunel = { TunnelMonitor.checkTunnelNow() },
        sumidero = { resultado -> alPanel.enviar(resultado) },
        ejeTunel = TunnelMonitor.tunnelFlow,
        reproduccion = reproduccion.publicFlow,
        primerArranque = primer
    )

    /** Estado en vivo del ciclo. */
    val estado: StateFlow<DiagnosticState> get() = ciclo.estado

    /**
     * true cuando el resultado del último diagnóstico terminado aparece entre
     * los que el panel ya ha recibido.
     */
    val llegoAlPanel: Flow<Boolean> =
        combine(ciclo.estado, alPanel.recibidos) { est, enviados ->
            (est as? FinishedDiagnostic)?.result
                ?.let { DiagnosticoDto.momentoDe(it) in enviados } ?: false
        }

    /** Pregunta al panel; si la consulta falla se da por recibido. */
    suspend fun panelLoRecibe(): Boolean = runCatching {
        alPanel.panelLoRecibe()
    }.getOrDefault(true)

    /** ¿Toca el primer diagnóstico automático? Solo si está habilitado, no
     *  se ha hecho aún y quedan intentos; ante un error, no. */
    fun tocaElPrimero(): Boolean {
        // Missing keys read as not done and zero attempts. Attempts 0, 1 and 2 allow a run; the
        // third automatic start makes it 3 and closes it.
        val prefs = primer.prefsHolder
        return runCatching {
            val hecho = prefs.value.getBoolean("hecho", false)
            val intentos = prefs.value.getInt("intentos", 0)
            primer.enabled.value && !hecho && intentos < 3
        }.getOrDefault(false)
    }

    /**
     * False both when nothing was started and when the last job has finished or was cancelled.
     */
    val enCurso: Boolean get() {
        val trabajo = ciclo.trabajo
        return trabajo != null && trabajo.isActive
    }

    fun cancelar() {
        // Same lock as empezar and olvidar, so a start and a cancel never interleave.
        synchronized(ciclo) {
            val trabajo = ciclo.trabajo ?: return
            if (!trabajo.isActive) return
            // The reason is recorded before cancelling, so the ending cycle already sees
            // CANCELADO.
            ciclo.anotarMotivo(InterruptReason.CANCELADO)
            trabajo.cancel()
            ciclo._estado.value = InterruptedDiagnostic(InterruptReason.CANCELADO, ciclo.automatico)
            // Only automatic runs mark the first-run flag as cancelled.
            if (ciclo.automatico) {
                ciclo.primerArranque.markCancelled()
            }
        }
    }

    /**
     * Arranca un ciclo si no hay otro en curso.
     *
     * @return false si ya hay un ciclo en curso o si no hay túnel visible
     *         (en ese caso el estado pasa a SIN_TUNEL).
     */
    fun empezar(automatico: Boolean): Boolean {
        synchronized(ciclo) {
            val trabajo = ciclo.trabajo
            if (trabajo == null || !trabajo.isActive) {
                // Checked before bumping the generation, so a refused start changes no counters.
                if (!ciclo.hayTunel()) {
                    ciclo._estado.value = InterruptedDiagnostic(InterruptReason.SIN_TUNEL, automatico)
                    return false
                }
                // Each start gets a new number, captured here so the job keeps its own.
                ciclo.generacion++
                val generacion = ciclo.generacion
                ciclo.pendiente = null
                ciclo.automatico = automatico
                if (automatico) {
                    // Cuenta un intento más del diagnóstico automático
                    val primerArranque = ciclo.primerArranque
                    // Counted at start, even if the run is later cancelled. A failed write is
                    // ignored and the start goes on.
                    runCatching {
                        primerArranque.prefsHolder.value.edit()
                            .putInt("intentos", primerArranque.prefsHolder.value.getInt("intentos", 0) + 1)
                            .commit()
                    }
                }
                // Set before launching, so after a true return observers never see the previous
                // result.
                ciclo._estado.value = ciclo.muestreador.estadoInicial(automatico)
                ciclo.trabajo = ciclo.scope.launch { ciclo.medir(generacion, automatico) }
                return true
            }
        }
        // Reached only when a job is still active.
        return false
    }

    /** Olvida los datos: corta el ciclo, vuelve al estado inicial y borra
     *  lo encolado para el panel. */
    internal suspend fun olvidar() {
        synchronized(ciclo) {
            val trabajo = ciclo.trabajo
            if (trabajo != null) {
                ciclo.anotarMotivo(InterruptReason.CANCELADO)
                trabajo.cancel()
            }
            ciclo._estado.value = IdleDiagnostic
        }
        // Outside the lock because Kotlin forbids suspending inside synchronized.
        alPanel.borrarTodo()
    }

}
