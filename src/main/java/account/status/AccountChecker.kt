package account.status

import android.util.Log

import app.layout.ConfigState
import app.retry.CheckOutcome
import app.retry.DeviceState
import app.retry.LineaResult
import vpn.VpnRepository
import vpn.VpnState

import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.linea.LineaPorElPanel
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.puerta.ReglasDeLaPuerta

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * El comprobador: la pregunta "¿sigue quieta la cuenta?" despachada por tipo de comprobación.
 *
 * No-se-ha-podido ≠ sigue: un fallo sin respuesta nunca se toma como estado de la cuenta.
 */
class AccountChecker(
    private val panelConfigRepository: PanelConfigRepository,
    private val lineaPorElPanel: LineaPorElPanel,
    private val vpnRepository: VpnRepository,
    private val puerta: PuertaDelPanel,
) {

    /** El despacho: qué comprobación corre para cada tipo. */
    suspend fun checkByKind(kind: CheckKind): CheckOutcome = try {
        when (kind) {
            CheckKind.BLOQUEADO    -> checkAccountStatus()
            CheckKind.CADUCADO     -> checkSession()
            CheckKind.REVOCADO     -> checkDoor()
            CheckKind.DESVINCULADO -> checkIfFixed()
        }
    } catch (t: CancellationException) {
        // Cancellation must propagate, so it is rethrown here rather than turned into
        // NO_SE_HA_PODIDO by the catch-all below.
        throw t
    } catch (t: Throwable) {
        // Cualquier fallo: no concluyente, nunca ACTIVO.
        Log.w("ETV_CUENTA", "comprobar ${kind}: ${t.javaClass.simpleName}")
        CheckOutcome.NO_SE_HA_PODIDO
    }

    /** Línea por el panel + syncConfig, dos palancas. */
    suspend fun checkAccountStatus(): CheckOutcome {
        // With no tunnel, the panel is not asked at all, and the outcome is no answer rather than
        // SIGUE.
        if (!isVpnConnected()) return CheckOutcome.NO_SE_HA_PODIDO
        val linea = lineaPorElPanel.consultar()
        val t2 = when {
            !linea.respondio  -> LineaResult.SIN_RESPUESTA
            linea.activa == true -> LineaResult.ACTIVA
            linea.activa == false -> LineaResult.NO_ACTIVA
            else              -> LineaResult.NO_LO_SABE
        }
        // The sync runs only when the line says active or gave no answer; a NO_ACTIVA line decides
        // SIGUE on its own.
        val t1 = if (t2 == LineaResult.ACTIVA || t2 == LineaResult.SIN_RESPUESTA) {
            mapConfigResult(panelConfigRepository.syncConfig())
        } else null
        // This is read after syncConfig has run, so a sync that reports BUENA still yields SIGUE
        // while the expired flag stays set.
        val caducada = panelConfigRepository.accountExpired.value
        return when (t2) {
            LineaResult.NO_ACTIVA     -> CheckOutcome.SIGUE
            LineaResult.NO_LO_SABE    -> CheckOutcome.NO_SE_HA_PODIDO
            LineaResult.ACTIVA, LineaResult.SIN_RESPUESTA -> {
                when (t1) {
                    null -> CheckOutcome.NO_SE_HA_PODIDO
                    ConfigState.BUENA      -> if (caducada) CheckOutcome.SIGUE else CheckOutcome.SE_HA_ARREGLADO
                    ConfigState.REACTIVAR,
                    ConfigState.INACCESIBLE -> CheckOutcome.SIGUE
                    ConfigState.SIN_RESPUESTA -> CheckOutcome.NO_SE_HA_PODIDO
                }
            }
        }
    }

    /** syncConfig + sessionInvalid. */
    suspend fun checkSession(): CheckOutcome {
        if (!isVpnConnected()) return CheckOutcome.NO_SE_HA_PODIDO
        val t1 = mapConfigResult(panelConfigRepository.syncConfig())
        val token = panelConfigRepository.sessionInvalid.value
        return when (t1) {
            ConfigState.BUENA      -> if (token) CheckOutcome.SIGUE else CheckOutcome.SE_HA_ARREGLADO
            ConfigState.REACTIVAR,
            ConfigState.INACCESIBLE -> CheckOutcome.SIGUE
            ConfigState.SIN_RESPUESTA -> CheckOutcome.NO_SE_HA_PODIDO
        }
    }

    /** Consulta la puerta. Sin estado → NO_SE_HA_PODIDO. */
    suspend fun checkDoor(): CheckOutcome {
        // Unlike the account and session checks, this check does not wait for the tunnel.
        val s = deviceStateOf(puerta.consultar(emptyList()).estado)
            ?: return CheckOutcome.NO_SE_HA_PODIDO
        return if (s == DeviceState.ACTIVO) CheckOutcome.SE_HA_ARREGLADO else CheckOutcome.SIGUE
    }

    /**
     * Consulta la puerta; si no da estado y el motivo es "en-el-tunel", decide la línea por el panel.
     */
    suspend fun checkIfFixed(): CheckOutcome {
        val res = puerta.consultar(emptyList())
        val s = deviceStateOf(res.estado)
        val enElTunelQuiereReenvio = s == null && res.motivo == "en-el-tunel"
        val activa = if (enElTunelQuiereReenvio) lineaPorElPanel.consultar().activa else null
        // A state from the door always wins. The line is consulted only when the door gave no
        // state with motivo "en-el-tunel"; any other missing state ends as NO_SE_HA_PODIDO.
        val caduco = when {
            s == DeviceState.ACTIVO -> CheckOutcome.SE_HA_ARREGLADO
            s != null               -> CheckOutcome.SIGUE
            activa == true          -> CheckOutcome.SE_HA_ARREGLADO
            activa == false         -> CheckOutcome.SIGUE
            else                    -> CheckOutcome.NO_SE_HA_PODIDO
        }
        // La normalización del panel solo cuando la línea por el panel confirmó que está activa.
        if (s == null && activa == true) {
            panelConfigRepository.yaNoBloqueada()
        }
        return caduco
    }

    /**
     * ¿El túnel está de pie? Si no lo está ni está conectando o desconectando, intenta
     * conectarlo; después espera hasta 20 s a que quede conectado.
     */
    private suspend fun isVpnConnected(): Boolean {
        val t = vpnRepository
        val state = t.status.first().state
        if (state == VpnState.Connected) return true
        // Connecting is skipped while a transition is in progress; the wait below covers that case
        // too.
        if (state != VpnState.Connecting && state != VpnState.Disconnecting) {
            // Un fallo al conectar no corta la comprobación: se espera igual.
            runCatching { t.connectTunnel("cuenta") }
        }
        // After 20 s without Connected this returns false, and callers report NO_SE_HA_PODIDO
        // instead of a status.
        return withTimeoutOrNull(20_000L) {
            t.status.first { it.state == VpnState.Connected }
        } != null
    }

    /**
     * A missing door state stays null, so callers can tell no answer apart from any real device
     * state.
     */
    private fun deviceStateOf(estado: ReglasDeLaPuerta.EstadoDelAparato?): DeviceState? = when (estado) {
        ReglasDeLaPuerta.EstadoDelAparato.ACTIVO      -> DeviceState.ACTIVO
        ReglasDeLaPuerta.EstadoDelAparato.REVOCADO    -> DeviceState.REVOCADO
        ReglasDeLaPuerta.EstadoDelAparato.BLOQUEADO   -> DeviceState.BLOQUEADO
        ReglasDeLaPuerta.EstadoDelAparato.CADUCADO    -> DeviceState.CADUCADO
        ReglasDeLaPuerta.EstadoDelAparato.DESVINCULADO -> DeviceState.DESVINCULADO
        null -> null
    }

    /**
     * Skipped means no answer came back, so it maps to SIN_RESPUESTA and never to an account
     * state.
     */
    private fun mapConfigResult(result: PanelConfigRepository.ConfigResult): ConfigState = when (result) {
        is PanelConfigRepository.ConfigResult.UpToDate,
        is PanelConfigRepository.ConfigResult.Updated -> ConfigState.BUENA
        is PanelConfigRepository.ConfigResult.NeedsReactivation -> ConfigState.REACTIVAR
        is PanelConfigRepository.ConfigResult.Unresolvable -> ConfigState.INACCESIBLE
        is PanelConfigRepository.ConfigResult.Skipped -> ConfigState.SIN_RESPUESTA
    }
}
