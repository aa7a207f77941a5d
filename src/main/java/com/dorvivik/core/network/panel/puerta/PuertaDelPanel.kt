package com.dorvivik.core.network.panel.puerta

import android.content.Context
import android.util.Base64
import android.util.Log
import com.dorvivik.core.common.telemetry.EtvLogEvent
import com.dorvivik.core.network.panel.RutasDelPanel
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.ReglasDeAvisos
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.dorvivik.core.network.panel.puerta.ReglasDeLaPuerta.EstadoDelAparato
import com.dorvivik.core.network.panel.vpnpool.VpnEndpointsResponse
import com.google.crypto.tink.subtle.Ed25519Verify
import com.google.gson.Gson
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import app.devicekey.DeviceIdentity
import app.devicekey.KeyAttestation
import app.devicekey.SecureStore
import java.net.URI
import java.security.GeneralSecurityException
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import app.telemetry.EventQueue
import app.telemetry.EventSanitizer
import tunnel.TunnelMonitor
import app.ui3.UiUtils

/**
 * La puerta del panel: la consulta firmada del estado del aparato.
 *
 * En cada consulta sube también la **cola de avisos** y, cuando toca, un
 * **informe de no-conecta**; devuelve el estado del aparato y, si está activo,
 * los **nodos VPN** que trajo el panel.
 *
 * Endpoints `/puerta/v1/`.
 */
@Singleton
class PuertaDelPanel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: PuertaApiService,
    private val secureStore: SecureStore,
    private val identidad: DeviceIdentity,
    private val atestacion: KeyAttestation,
    private val gson: Gson,
    private val avisos: Lazy<AvisosRepository>,
    private val cola: EventQueue,
    private val estadoDeLaCuenta: Lazy<EstadoDeLaCuentaPorLaPuerta>,
    private val rutas: RutasDelPanel,
) {

    /** El resultado de una conversación con la puerta; el motivo queda para el diagnóstico. */
    data class Resultado(
        val motivo: String,
        val estado: EstadoDelAparato? = null,
        val nodos: VpnEndpointsResponse? = null,
        val avisosEntregados: Int = 0,
    )

    @Volatile private var ultimaConsultaMs: Long = 0L
    @Volatile private var ultimoInformeMs: Long = 0L
    /**
     * Si la revocación la puso la puerta. Solo con esto en alto quita `ACTIVO`
     * la revocación de la cuenta.
     */
    @Volatile private var revocadaPorLaPuerta: Boolean = false

    /**
     * Lleva el estado que dio la puerta a la cuenta: cada respuesta trae el estado
     * entero, así que se reconcilia en los dos sentidos.
     */
    private fun aplicar(estado: EstadoDelAparato) {
        when (estado) {
            EstadoDelAparato.DESVINCULADO -> DispositivoDesvinculado.anotarDesdeLaPuerta()
            EstadoDelAparato.REVOCADO -> estadoDeLaCuenta.get().revocada()
            EstadoDelAparato.CADUCADO -> estadoDeLaCuenta.get().caducada()
            EstadoDelAparato.ACTIVO -> quitarLoQuePuso()
            EstadoDelAparato.BLOQUEADO -> estadoDeLaCuenta.get().bloqueada()
        }
        // Every state except BLOQUEADO clears the block, so a blocked account going straight to
        // REVOCADO or CADUCADO also loses the block.
        if (estado != EstadoDelAparato.BLOQUEADO) estadoDeLaCuenta.get().yaNoBloqueada()
        // This runs after the `when`, so on ACTIVO quitarLoQuePuso still sees the old flag and
        // lifts a revocation that REVOCADO set. Only then is the flag cleared. DESVINCULADO,
        // CADUCADO and BLOQUEADO leave it as it was.
        revocadaPorLaPuerta = when {
            estado == EstadoDelAparato.REVOCADO -> true
            estado == EstadoDelAparato.ACTIVO -> false
            else -> revocadaPorLaPuerta
        }
    }

    /**
     * Sube la cola de avisos y, si toca, el informe; quita de la cola lo que el panel
     * dio por terminado y devuelve cuántos avisos quedaron enviados.
     */
    private suspend fun enviarRegistros(
        base: String, dispositivo: String, clavePanel: String,
        probados: List<NodoProbado>, ahoraMs: Long,
    ): Int {
        // If the queue cannot be read, it counts as empty, and the report alone may still go out.
        val cola = runCatching { avisos.get().colaParaLaPuerta(LOTE_AVISOS) }.getOrDefault(emptyList())
        val informe = if (ReglasDeLaPuerta.tocaInforme(ultimoInformeMs, ahoraMs)) informe(probados) else null
        // Sin avisos ni informe que contar, el registro no sale.
        if (cola.isEmpty() && informe == null) return 0
        // Only copies are marked `enCola`. Local entries leave the queue only through
        // quitarDeLaCola below.
        val cuerpo = gson.toJson(
            mapOf("version" to version(), "avisos" to cola.map { it.copy(enCola = true) }, "informe" to informe),
        )
        val respuesta = pedirFirmado(base, dispositivo, clavePanel, "registros", cuerpo)
            // Sin respuesta firmada no se quita nada de la cola.
            ?: return 0
        // The report clock moves only after a signed reply, so a failed upload sends the report
        // again on the next round.
        if (informe != null) ultimoInformeMs = ahoraMs
        val acuse = gson.fromJson(respuesta, RespuestaDeRegistros::class.java)
        val decididos = (acuse.avisos ?: emptyList()).filter {
            ReglasDeAvisos.seQuitaTrasLaPuerta(it.estado, it.motivo)
        }
        // Acknowledgements with no `referencia` cannot be matched and stay in the queue.
        val trasquilados = decididos.mapNotNull { it.referencia }.toSet()
        runCatching { avisos.get().quitarDeLaCola(trasquilados) }
        // This counts `enviado` across all acknowledgements, not only the removed ones.
        val cuantos = (acuse.avisos ?: emptyList()).count { it.estado == "enviado" }
        // For example, 5 removed and 3 `enviado` gives 2 rejected.
        val rechazados = trasquilados.size - cuantos
        Log.w(TAG, "puerta del panel: notificaciones sin túnel: $cuantos enviada(s), $rechazados rechazada(s) por el panel; informe=${acuse.informe}")
        return cuantos
    }

    /** El host de la URL, en minúsculas; null si no se puede leer. */
    private fun hostDe(url: String): String? = runCatching {
        // Returns null when the URI does not parse or has no host, for example a URL without a
        // scheme.
        URI(url).host?.lowercase()
    }.getOrNull()

    /** El informe de no-conecta: los últimos eventos de la cola y los nodos probados. */
    private fun informe(probados: List<NodoProbado>): InformeNoConecta {
        val live = runCatching {
            // Reads at most 400 stored events and keeps the last 30 of the listed kinds. The kind
            // is cut to 40 characters and the line to 300.
            cola.readStored(400).filter { it.kind in TIPOS_DEL_INFORME }.takeLast(LIMITE_LINEAS)
                .map { EventoDelInforme(it.at, it.kind.take(40), formatearCampo(it).take(300)) }
        }.getOrDefault(emptyList())
        return InformeNoConecta(
            desde = Instant.now().toString(),
            nodos = probados.take(LIMITE_NODOS),
            eventos = live,
        )
    }

    /** La URL del panel activo, sin la barra del final. */
    private suspend fun panel(): String? =
        secureStore.getString("active_panel_url")?.trimEnd('/')?.takeIf { it.isNotBlank() }

    /**
     * [pedirFirmadoUnaVez], que vuelve a intentarse cuando el nombre del panel no resuelve.
     */
    private suspend fun pedirFirmado(
        base: String, dispositivo: String, clavePanel: String,
        accion: String, datos: String,
    ): String? = ReglasDeLaPuerta.conElNombreOtraVez(
        { ms -> delay(ms) },
        { reintento -> avisarNombreNoResuelto(reintento, accion) },
    ) { pedirFirmadoUnaVez(base, dispositivo, clavePanel, accion, datos) }

    private fun avisarNombreNoResuelto(reintento: Int, accion: String) {
        Log.w(TAG, "puerta/$accion: el nombre no resolvió — otra vez en 2,5 s ($reintento)")
    }

    /**
     * Una ronda completa: pedir el reto, firmarlo y **exigir** la firma del panel.
     */
    private suspend fun pedirFirmadoUnaVez(
        base: String, dispositivo: String, clavePanel: String,
        accion: String, datos: String,
    ): String? {
        // Each round asks for a fresh challenge. A missing body ends the round with null, and
        // pedirFirmado decides whether to retry.
        val reto = api.reto(
            base + "/puerta/v1/reto",
            PeticionDeReto(dispositivo = dispositivo),
        ).body()?.reto ?: return null
        // The signature covers the action, device, challenge and payload, so none of them can be
        // swapped without breaking it.
        val firma = atestacion.signChallenge(
            ReglasDeLaPuerta.canonicoDePeticion(accion, dispositivo, reto, datos).toByteArray(),
        ) ?: return null
        val respuesta = api.firmada(
            base + "/puerta/v1/" + accion,
            PeticionFirmada(dispositivo = dispositivo, reto = reto, firma = firma, datos = datos),
        )
        if (!respuesta.isSuccessful) {
            Log.w(TAG, "puerta/$accion: HTTP ${respuesta.code()}")
            return null
        }
        val textoRecibido = respuesta.body()?.string() ?: return null
        // The panel signature is checked against the exact received text bound to our challenge.
        // The text is never re-serialised before checking.
        val canonico = ReglasDeLaPuerta.canonicoDeRespuesta(reto, textoRecibido).toByteArray()
        val firmaDelPanel = respuesta.headers()["x-etv-firma"]
        // La clave del panel llega cruda (32 bytes) o con una cabecera de 12 bytes delante (44).
        val clave = runCatching {
            val bytes = Base64.decode(clavePanel, Base64.DEFAULT)
            when (bytes.size) {
                32 -> bytes
                // 44 bytes: the last 32 (indexes 12..43) are the key.
                44 -> bytes.copyOfRange(12, 44)
                else -> null
            }
        }.getOrNull()
        // Any missing piece (key, header, undecodable signature) gives false. The final decision
        // is still made by aceptable.
        val firmada = if (clave != null && firmaDelPanel != null) {
            val firmaRecibida = runCatching { Base64.decode(firmaDelPanel, Base64.DEFAULT) }.getOrNull()
            if (firmaRecibida != null) {
                try {
                    // Ed25519Verify throws on a mismatch instead of returning false.
                    Ed25519Verify(clave).verify(firmaRecibida, canonico)
                    true
                } catch (e: GeneralSecurityException) {
                    false
                } catch (t: Throwable) {
                    Log.w("ETV_FIRMA", "verificar la firma del panel falló: ${t.message}")
                    false
                }
            } else {
                false
            }
        } else {
            false
        }
        // If the body does not parse, the header is null and aceptable receives null fields.
        val cabecera = try {
            gson.fromJson(textoRecibido, CabeceraDeLaPuerta::class.java)
        } catch (e: Throwable) { null }
        // aceptable gets the signature result, the version, the echoed challenge, our challenge,
        // `at` and the current clock.
        if (!ReglasDeLaPuerta.aceptable(firmada, cabecera?.v, cabecera?.reto, reto, cabecera?.at, System.currentTimeMillis())) {
            Log.w(TAG, "puerta/$accion: respuesta SIN firma válida del panel — no se usa")
            return null
        }
        return textoRecibido
    }

    /** `active` quita lo que pusieron los otros estados. */
    private fun quitarLoQuePuso() {
        val revocadaPorLaPuerta = this.revocadaPorLaPuerta
        estadoDeLaCuenta.get().yaNoCaducada()
        // La revocación solo se quita si la puso la puerta.
        if (revocadaPorLaPuerta) estadoDeLaCuenta.get().yaNoRevocada()
        DispositivoDesvinculado.olvidar()
    }

    private fun version(): String? = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull()?.take(40)

    /**
     * Consulta el estado del aparato en la puerta y, de paso, sube los registros.
     */
    suspend fun consultar(probados: List<NodoProbado>, ahoraMs: Long = System.currentTimeMillis()): Resultado {
        // Marked before the early exits, so a query refused for no panel, key or device also waits
        // out the interval.
        if (!ReglasDeLaPuerta.tocaConsultar(ultimaConsultaMs, ahoraMs)) return Resultado("pronto")
        ultimaConsultaMs = ahoraMs
        // The query only goes out while TunnelMonitor reports the network down. Otherwise it ends
        // as "en-el-tunel".
        if (!TunnelMonitor.isNetworkDown()) return Resultado("en-el-tunel")
        val panel = panel() ?: return Resultado("sin-panel")
        val host = hostDe(panel) ?: return Resultado("sin-panel")
        // Sin la clave pública del panel no se consulta: no habría firma que comprobar.
        val clavePanel = secureStore.getString("panel_public_key")?.takeIf { it.isNotBlank() }
            ?: return Resultado("sin-clave-del-panel")
        val dispositivo = identidad.getDeviceKey()?.takeIf { it.isNotBlank() } ?: return Resultado("sin-dispositivo")
        // Se anota el host del panel por 60 s mientras dura la consulta; se borra al terminar.
        TunnelMonitor.tunnelHostUntil = System.currentTimeMillis() + 60_000L
        TunnelMonitor.tunnelHost = host.lowercase()
        val semilla = host.trim().lowercase()
        if (semilla.isNotEmpty()) UiUtils.sharedToken = semilla
        // Returns inside the try still pass through finally, so the host mark is always cleared.
        return try {
            // Registros go first. An exception there ends the whole query as "error", without
            // asking for the state.
            val entregados = enviarRegistros(panel, dispositivo, clavePanel, probados, ahoraMs)
            val cuerpo = gson.toJson(mapOf("version" to version()))
            val respuesta = pedirFirmado(panel, dispositivo, clavePanel, "estado", cuerpo)
                ?: return Resultado("estado-sin-respuesta-valida", avisosEntregados = entregados)
            val leido = gson.fromJson(respuesta, RespuestaDeEstado::class.java)
            val estado = ReglasDeLaPuerta.estadoDe(leido.estado)
                ?: return Resultado("estado-desconocido", avisosEntregados = entregados)
            aplicar(estado)
            Log.w(TAG, "puerta del panel: estado=${estado.name.lowercase()} nodos=${leido.nodos?.endpoints?.size ?: 0}")
            // Los nodos solo cuentan con el aparato activo; en otro estado se descartan.
            val nodos = if (estado == EstadoDelAparato.ACTIVO) leido.nodos else null
            Resultado("ok", estado, nodos, entregados)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Log.w(TAG, "puerta del panel: ${t.javaClass.simpleName}")
            // On an error, no delivered count is reported, even if registros had already gone out.
            Resultado("error")
        } finally {
            TunnelMonitor.tunnelHostUntil = 0L
            TunnelMonitor.tunnelHost = null
        }
    }

    /**
     * Registra la llave pública de este aparato en la puerta del panel, una sola vez
     * por marca de panel, dispositivo y llave.
     */
    suspend fun registrarLlave(): Boolean {
        return try {
            val panel = panel() ?: return false
            val host = hostDe(panel) ?: return false
            val dispositivo = identidad.getDeviceKey()?.takeIf { it.isNotBlank() } ?: return false
            val llave = atestacion.getIdentityPublicKey() ?: return false
            // A change of panel host, device or key gives a new mark, and that forces registration
            // again.
            val marca = ReglasDeLaPuerta.marcaDeLlave(host, dispositivo, llave)
            // Si la marca guardada coincide, la llave ya está registrada.
            if (secureStore.getString(KEY_LLAVE_REGISTRADA) == marca) return true
            // Skipped when RutasDelPanel holds this route as missing for the panel. The HTTP codes of
            // both calls are recorded so it can decide.
            if (rutas.falta(RutasDelPanel.Ruta.LLAVE_DE_LA_PUERTA, panel)) return false
            val reto = api.retoDeLlave(panel + "/clients/me/puerta/llave/reto")
            rutas.anotar(RutasDelPanel.Ruta.LLAVE_DE_LA_PUERTA, panel, reto.code())
            val r = reto.body()?.retoB64 ?: return false
            val firma = atestacion.signChallenge(
                ReglasDeLaPuerta.canonicoDeLlave(dispositivo, r).toByteArray(),
            ) ?: return false
            val respuesta = api.registrarLlave(
                panel + "/clients/me/puerta/llave",
                RegistroDeLlave(publicaB64 = llave, retoB64 = r, firmaB64 = firma),
            )
            rutas.anotar(RutasDelPanel.Ruta.LLAVE_DE_LA_PUERTA, panel, respuesta.code())
            if (!respuesta.isSuccessful) {
                Log.w(TAG, "registrar la llave: HTTP ${respuesta.code()}")
                return false
            }
            // The mark is saved only after a successful registration, so a failure retries on the next
            // call.
            secureStore.putString(KEY_LLAVE_REGISTRADA, marca)
            true
        } catch (t: Throwable) {
            Log.w(TAG, "registrar la llave: ${t.javaClass.simpleName}")
            false
        }
    }

    /** Si ya toca consultar la puerta. */
    fun tocaConsultar(ahoraMs: Long = System.currentTimeMillis()): Boolean =
        ReglasDeLaPuerta.tocaConsultar(ultimaConsultaMs, ahoraMs)

    companion object {
        /** La marca de la última llave registrada en la puerta, para no registrarla cada vez. */
        const val KEY_LLAVE_REGISTRADA = "llave_puerta_registrada"

        private const val TAG = "ETV_PUERTA_PANEL"

        /** Avisos de la cola por consulta. */
        private const val LOTE_AVISOS = 5

        // These cap the report: 10 tested nodes and 30 event lines.
        private const val LIMITE_NODOS = 10
        private const val LIMITE_LINEAS = 30

        /** Los tipos de evento que entran en el informe — y nada más. */
        private val TIPOS_DEL_INFORME = setOf(
            "error",
            "net_error",
            "action",
            "timing",
        )

        /** La línea del informe: cada campo como clave=valor, con el valor saneado. */
        private fun formatearCampo(evento: EtvLogEvent): String =
            evento.fields.entries.joinToString(" ") { (clave, valor) ->
                "$clave=${EventSanitizer.scrubValue(clave, valor?.toString() ?: "")}"
            }
    }
}
