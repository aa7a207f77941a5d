package com.dorvivik.core.network.panel.seguridad

import android.content.Context
import android.os.Build
import android.os.Debug
import android.util.Base64
import android.util.Log
import com.dorvivik.core.network.panel.RutasDelPanel
import common.KeyEventUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import app.devicekey.KeyAttestation
import app.devicekey.SecureStore
import app.devicekey.SignatureReader
import java.security.SecureRandom
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import app.telemetry.Telemetry
import tunnel.BuildTag

private const val TAG = "ETV_SEGURIDAD"

/**
 * Envía al panel la presentación de seguridad del dispositivo.
 *
 * Dos salidas, las dos válidas:
 *  · **Firmado** — se mandó la atestación codificada.
 *  · **Codificado** — el dispositivo no ofrece atestación o falló; se manda qué hay
 *    (firma, autocomprobación, build).
 *
 * Con el motivo [MOTIVO_CONFIG] no se repite si ya se presentó en este arranque.
 */
@Singleton
class PresentacionAlPanel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: SeguridadApiService,
    private val secureStore: SecureStore,
    private val identidadDelApk: SignatureReader,
    private val atestacion: KeyAttestation,
    private val retoDelPanel: RetoDelPanel,
    private val rutas: RutasDelPanel
) {
    /** Pasa a true cuando el panel acepta la presentación en este arranque. */
    @Volatile
    private var presentadaEnEsteArranque = false

    data class Resultado(
        /** Si el panel contestó. false = no se pidió o falló pidiendo. */
        val enviada: Boolean,
        val modo: String?,
        val marcas: List<String>,
        val decision: String?
    )

    /**
     * Compone la declaración con lo que hay a mano. Pone el reto en la atestación si
     * el dispositivo la ofrece; si no, la atestación va vacía. Si el reto del panel no
     * llega o no vale, se usa uno aleatorio.
     */
    suspend fun componer(): PresentacionDto {
        val fuente = identidadDelApk.getAppIdentity()
        val info = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.getOrNull()
        /**
         * On API 28 and later, longVersionCode is cut to Int. Missing package info reports 0.
         */
        val versionCode = info?.let {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= 28) it.longVersionCode.toInt() else it.versionCode
        } ?: 0

        // El reto que mandó el panel; si no llegó, uno nuestro para no quedarse sin nada.
        val retoBytes = retoDelPanel.pedir()?.let { runCatching { Base64.decode(it, Base64.NO_WRAP) }.getOrNull() }
            ?.takeIf { it.size in 16..64 }
            ?: ByteArray(16).also { SecureRandom().nextBytes(it) }

        /**
         * An attestation error or an unsupported device gives null here, so the declaration goes
         * out without atestacion instead of failing; that is the "Codificado" outcome.
         */
        val atestacionDto = runCatching { atestacion.createAttestationBundle(retoBytes) }.getOrNull()

        val esDebug = (context.applicationInfo.flags and
            android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0

        /**
         * Text fields are capped: manufacturer and model at 64, version name at 32, build tag at
         * 128, package name at 96.
         */
        return PresentacionDto(
            fabricante = Build.MANUFACTURER.take(64),
            modelo = Build.MODEL.take(64),
            plataforma = plataforma(),
            appVersion = (info?.versionName ?: "?").take(32),
            versionCode = versionCode,
            userAgent = BuildTag.userAgent?.take(128),
            paquete = fuente.packageName.take(96),
            firmaSha256 = fuente.signatureHash,
            atestacion = atestacionDto?.let {
                // The fourth field is the challenge actually used, as Base64 without line breaks,
                // so the panel can check it even when it was generated locally.
                AtestacionDto(
                    it.certificateChain,
                    it.signature,
                    it.challenge,
                    Base64.encodeToString(retoBytes, Base64.NO_WRAP)
                )
            },
            autocomprobacion = AutocomprobacionDto(
                depurable = esDebug,
                depuradorConectado = Debug.isDebuggerConnected(),
                firmaPropiaOk = fuente.signatureHash == FIRMA_OFICIAL,
                emulador = pareceEmulador()
            )
        )
    }

    /**
     * Manda la presentación. Si el motivo es [MOTIVO_CONFIG] y ya se presentó en este
     * arranque, no repite.
     *
     * @param motivo por qué se pide; solo decide la repetición y va en el log.
     */
    suspend fun enviar(motivo: String?): Resultado {
        val vacio = Resultado(false, null, emptyList(), null)
        // Only MOTIVO_CONFIG is skipped after a successful presentation; any other motivo,
        // including null, always sends.
        if (motivo == MOTIVO_CONFIG && presentadaEnEsteArranque) return vacio
        // Si el panel guardado no anuncia la ruta de seguridad, no se presenta.
        if (rutas.faltaEnElPanelGuardado(RutasDelPanel.Ruta.SEGURIDAD)) return vacio

        val urlPanel = runCatching { secureStore.getString("active_panel_url") }.getOrNull()
        if (urlPanel.isNullOrBlank()) return vacio

        return try {
            val dto = componer()
            // Trailing slashes are trimmed so a stored URL ending in "/" does not produce a double
            // slash.
            val url = urlPanel.trimEnd('/') + "/clients/me/seguridad"
            val resp = api.presentarse(url, dto)
            // The status code is recorded for every reply, including failures, before success is
            // checked.
            rutas.anotar(RutasDelPanel.Ruta.SEGURIDAD, urlPanel, resp.code())

            if (resp.isSuccessful) {
                // Solo una respuesta correcta cuenta como presentada.
                presentadaEnEsteArranque = true
            }
            if (!resp.isSuccessful) {
                Log.w(TAG, "presentación ($motivo): HTTP ${resp.code()}")
                runCatching {
                    Telemetry.logAction("seguridad:http_${resp.code()}")
                }
                // A rejected reply still counts as answered (enviada true). Only 403 is mapped to
                // "rechazado"; other codes leave the decision null. The flag stays false, so a
                // later config call tries again.
                return Resultado(true, null, emptyList(), if (resp.code() == 403) "rechazado" else null)
            }

            val cuerpo = resp.body()
            val marcas = cuerpo?.marcas ?: emptyList()
            // The "?" is only for the telemetry text; the Resultado keeps the decision as null
            // when it is missing.
            val decision = cuerpo?.decision ?: "?"
            // Telemetría: la decisión y las marcas separadas por comas.
            val marcasTxt = marcas.joinToString(",")
            // The telemetry call is wrapped so that its failure cannot reach the catch below and
            // turn an accepted reply into vacio.
            runCatching {
                Telemetry.logAction(
                    "seguridad:$decision:${marcasTxt.ifEmpty { "limpio" }}"
                )
            }
            Resultado(true, cuerpo?.modo, marcas, cuerpo?.decision)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any exception while composing or sending returns vacio and leaves the flag unset.
            Log.w(TAG, "presentación ($motivo) falló: ${e.message}")
            vacio
        }
    }

    private fun plataforma(): String = KeyEventUtils.plataforma(context)

    /**
     * Heurística blanda de emulador. Solo informa al panel.
     */
    private fun pareceEmulador(): Boolean {
        // Locale.ROOT keeps the matching independent of the device language.
        val f = Build.FINGERPRINT.lowercase(Locale.ROOT)
        val m = Build.MODEL.lowercase(Locale.ROOT)
        if (f.contains("generic") || f.contains("emulator") ||
            m.contains("sdk_gphone") || m.contains("emulator")) return true
        val hardware = Build.HARDWARE.lowercase(Locale.ROOT)
        return hardware.contains("goldfish") || hardware.contains("ranchu")
    }

    companion object {
        /** Motivo que no se repite si ya hubo presentación en este arranque. */
        const val MOTIVO_CONFIG = "config"

        private const val FIRMA_DE_DORVIVIK =
            "B7:94:A0:61:78:1E:C7:FC:80:83:36:72:3D:D6:7A:96:3D:22:95:7F:CB:55:FF:DB:4D:0F:97:5F:ED:C1:2E:2A"

        /**
         * Firma oficial del APK de DorviVik. Aquí solo se informa si coincide; si el
         * valor está en blanco se usa [FIRMA_DE_DORVIVIK].
         */
        val FIRMA_OFICIAL: String =
            "".takeIf { it.isNotBlank() }
                ?: FIRMA_DE_DORVIVIK
    }
}
