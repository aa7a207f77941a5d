package com.dorvivik.core.network.update

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.Request
import telemetria.RegistroDeEnvios
import app.telemetry.Telemetry
import app.update.TestChannelCheck
import app.update.startWithTrue

/**
 * Repositorio de actualizaciones.
 *
 * Baja el manifiesto y su firma por la salida pública o por el túnel, verifica la firma
 * antes de devolver nada y guarda en DataStore una copia del manifiesto (TTL 6 h) y el
 * APK pendiente de instalar.
 */
@Singleton
class UpdateRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val salida: SalidaDeActualizaciones,
) {
    private val gson = Gson()

    /**
     * Por dónde salió el último pedido del manifiesto (`"publica"` / `"tunel"` /
     * `"ninguna"`).
     *
     * @Volatile: se escribe desde el dispatcher de IO y se lee desde otros hilos.
     */
    @Volatile
    var ultimaSalida: String = "ninguna"
        private set

    /** versionCode instalado; 0 si no se encuentra el paquete. */
    fun installedVersionCode(): Long {
        return try {
            val pm = context.packageManager
            val info = pm.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only on API 28 and later. Older versions use the int
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
            else @Suppress("DEPRECATION") info.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    private suspend fun loadCachedManifest(): UpdateManifest? {
        val prefs = context.updateStateDataStore.data.first()
        val raw = prefs[KEY_CACHED_MANIFEST_JSON] ?: return null
        // A missing timestamp counts as 0, which is always older than 6 h, so the copy is
        // discarded.
        val cachedAt = prefs[KEY_CACHED_AT_MS] ?: 0L
        // La copia vale 6 h.
        if (System.currentTimeMillis() - cachedAt > 21_600_000L) return null
        // Stored JSON that fails to parse, or is no longer valid after saneado, gives null instead
        // of an exception.
        return runCatching { gson.fromJson(raw, UpdateManifest::class.java)?.saneado()?.takeIf { it.isValid() } }
            .getOrNull()
    }

    /**
     * ManifiestoRechazado and RespuestaDelServidor extend IOException, so they must be excluded
     * here. Otherwise a bad signature or an HTTP error would be reported as a network failure.
     */
    private fun esDeLaRed(t: Throwable): Boolean =
        t is java.io.IOException &&
            t !is ManifiestoRechazado &&
            t !is RespuestaDelServidor &&
            t !is SalidaDeActualizaciones.FueraDeLaLista

    /**
     * Descarga el manifiesto Y su firma y VERIFICA la firma antes de devolver nada. Si la
     * firma no cierra, se rechaza igual venga por el camino que venga.
     */
    private suspend fun leerFirmado(manifestUrl: String): UpdateManifest =
        withContext(Dispatchers.IO) {
        // Solo el manifiesto tiene que estar en la lista de actualizaciones; la firma no se
        // mira con ella.
        if (!ListaDeActualizaciones.permitida(manifestUrl)) {
            throw SalidaDeActualizaciones.FueraDeLaLista("manifiesto")
        }
        var camino = SalidaDeActualizaciones.Camino.PUBLICA
        val (datos, firma) = salida.cortable { llamadas ->
            val datos = pedir(manifestUrl, obligatorio = true, llamadas) { camino = it }!!
            // Sin firma en el servidor (404) llega null y la verificación decide.
            val firma = pedir(
                FirmaDelManifiesto.urlDeLaFirma(manifestUrl),
                obligatorio = false,
                llamadas = llamadas,
            )
            datos to firma
        }
        // Only the manifest request reports its path. If onCamino is never called, camino stays
        // PUBLICA.
        val tunel = camino == SalidaDeActualizaciones.Camino.TUNEL
        ultimaSalida = if (tunel) "tunel" else "publica"

        // Se cuenta por qué camino salió, con la fecha UTC del día como llave del envío.
        val e = if (tunel) "actualizacion:camino:tunel" else "actualizacion:camino:publica"
        if (RegistroDeEnvios.tocaEnviar(context, e, "1", LocalDate.now(ZoneOffset.UTC).toString())) {
            // A telemetry failure must not stop the verification that follows.
            runCatching {
                Telemetry.logActionWithFields(
                    e,
                    "motivo" to (if (tunel) RegistroDeEnvios.resumirFallo(salida.ultimoFalloPublico) else null),
                )
            }
        }

        // The bytes are parsed only after the signature is accepted. A rejected manifest is never
        // handed to Gson.
        val veredicto = FirmaDelManifiesto.verificar(datos, firma)
        when (veredicto) {
            is FirmaDelManifiesto.Veredicto.Rechazada -> {
                // Con la firma rechazada no se baja nada; el motivo va acotado a 64 caracteres.
                Log.w("ETV_UPDATE", "manifiesto rechazado: ${veredicto.motivo} (no se baja nada)")
                runCatching {
                    // The fixed prefix is 35 characters, so only the first 29 characters of the
                    // motivo fit in the 64-character event name.
                    Telemetry.logAction("actualizacion:manifiesto_rechazado:${veredicto.motivo}".take(64))
                }
                throw ManifiestoRechazado(veredicto.motivo)
            }
            FirmaDelManifiesto.Veredicto.Valida ->
                gson.fromJson(String(datos, Charsets.UTF_8), UpdateManifest::class.java)
                    ?: throw ManifiestoRechazado("vacío")
        }
    }

    /**
     * Pide [url] por los dos caminos (público y túnel) y devuelve el cuerpo, de 256 KiB como
     * mucho. Si no es [obligatorio], un 404 devuelve null.
     */
    private fun pedir(
        url: String,
        obligatorio: Boolean,
        llamadas: SalidaDeActualizaciones.Llamadas,
        onCamino: (SalidaDeActualizaciones.Camino) -> Unit = {},
    ): ByteArray? = salida.porLosDosCaminos(
        salida.cliente, salida.clienteTunel, onCamino,
    ) { cliente ->
        val request = Request.Builder()
            .url(url)
            .header("Cache-Control", "no-cache")
            .build()
        llamadas.ejecutar(cliente.newCall(request)).use { response ->
            val code = response.code
            when {
                response.isSuccessful -> {
                    val body = response.body ?: throw RespuestaDelServidor("sin cuerpo")
                    // When the length is unknown, contentLength() is -1. This early check then
                    // passes and only the byte count below enforces the cap.
                    if (body.contentLength() > 262_144L) throw RespuestaDelServidor("demasiado grande")
                    // Se lee un byte de más para saber si el cuerpo pasa del tope.
                    val bytes = body.source().use { source ->
                        source.request(262_145L)
                        source.buffer.readByteArray(minOf(source.buffer.size, 262_145L))
                    }
                    // A body of exactly 262,144 bytes passes. Anything larger was read as 262,145
                    // bytes and fails here.
                    if (bytes.size > 262_144L) throw RespuestaDelServidor("demasiado grande")
                    bytes
                }
                // A 404 is tolerated only for the optional signature. For the manifest it is
                // thrown as an HTTP error.
                !obligatorio && code == 404 -> null
                else -> throw RespuestaDelServidor("HTTP $code")
            }
        }
    }

    /**
     * Si el aparato ya tiene instalada la versión del APK pendiente (según
     * [shouldDiscardPendingApk]), borra el fichero, olvida el pendiente y devuelve true.
     */
    suspend fun discardPendingApkIfAlreadyInstalled(installedVc: Long): Boolean {
        val prefs = context.updateStateDataStore.data.first()
        val path = prefs[KEY_PENDING_APK_PATH] ?: return false
        // If no versionCode was stored, null is passed and shouldDiscardPendingApk decides.
        if (!shouldDiscardPendingApk(installedVc, prefs[KEY_PENDING_APK_VC]?.toLong())) return false
        // Even if the delete fails, the pending entry is still cleared below.
        runCatching { File(path).delete() }
            .onFailure { Log.w("ETV_UPDATE", "No se pudo borrar el APK pendiente: ${it.message}") }
        clearPendingApk()
        return true
    }

    /** Si la descarga falla o el manifiesto no es válido, se usa la copia guardada. */
    suspend fun fetchManifest(manifestUrl: String): UpdateManifest {
        // Reset first, so a failure before leerFirmado sets a path leaves "ninguna".
        ultimaSalida = "ninguna"
        val clean = try {
            leerFirmado(manifestUrl).saneado()
        } catch (e: Throwable) {
            // Rethrown so that cancelling the coroutine does not fall back to the cached manifest.
            if (e is CancellationException) throw e
            Log.w("ETV_UPDATE", "Manifest fetch failed: ${e.message}")
            return loadCachedManifest()
                ?: throw ManifiestoIlegible(esDeLaRed(e), e::class.java.simpleName, e)
        }
        // An invalid manifest is never written to the cache, so the previous copy stays usable.
        if (!clean.isValid()) {
            Log.w("ETV_UPDATE", "Manifest invalid, ignoring")
            return loadCachedManifest() ?: throw ManifiestoIlegible(false, "no válido", null)
        }
        saveCachedManifest(clean)
        return clean
    }

    /** Manifiesto de pruebas: cualquier fallo da null y se sigue con el normal. */
    suspend fun fetchManifestDePruebas(manifestUrl: String): UpdateManifest? {
        return try {
            val manifest = leerFirmado(manifestUrl).saneado().takeIf { it.isValid() }
            if (manifest == null) {
                Log.w("ETV_UPDATE", "Manifiesto de pruebas no válido: se ignora")
            }
            manifest
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Log.w(
                "ETV_UPDATE",
                "Manifiesto de pruebas no disponible (${e::class.java.simpleName}): se sigue con el normal",
            )
            null
        }
    }

    /**
     * Como [fetchManifest], pero sin recurrir a la copia guardada: cualquier fallo sale como
     * [ManifiestoIlegible].
     */
    suspend fun fetchManifestSinCopia(manifestUrl: String): UpdateManifest {
        ultimaSalida = "ninguna"
        val clean = try {
            leerFirmado(manifestUrl).saneado()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Log.w("ETV_UPDATE", "Manifest fetch failed (sin copia): ${e.message}")
            throw ManifiestoIlegible(esDeLaRed(e), e::class.java.simpleName, e)
        }
        if (!clean.isValid()) {
            throw ManifiestoIlegible(false, "no válido", null)
        }
        saveCachedManifest(clean)
        return clean
    }

    private suspend fun saveCachedManifest(manifest: UpdateManifest) {
        val raw = gson.toJson(manifest)
        // Both keys are written in a single edit, so the timestamp always belongs to the JSON
        // stored with it.
        context.updateStateDataStore.edit {
            it[KEY_CACHED_MANIFEST_JSON] = raw
            it[KEY_CACHED_AT_MS] = System.currentTimeMillis()
        }
    }

    suspend fun lastNotifiedVersionCode(): Int =
        context.updateStateDataStore.data.first()[KEY_LAST_NOTIFIED_VC] ?: 0

    suspend fun loadPendingApk(): PendingApk? {
        val prefs = context.updateStateDataStore.data.first()
        val path = prefs[KEY_PENDING_APK_PATH] ?: return null
        // Without a hash there is no pending APK. The stored keys are left as they are.
        val sha = prefs[KEY_PENDING_APK_SHA256] ?: return null
        val vc  = prefs[KEY_PENDING_APK_VC] ?: 0
        val ts  = prefs[KEY_PENDING_APK_TIMESTAMP] ?: 0L
        // El APK pendiente vale 1 h.
        if (System.currentTimeMillis() - ts > 3_600_000L) {
            clearPendingApk()
            return null
        }
        return PendingApk(File(path), sha, vc, ts)
    }

    suspend fun markVersionNotified(versionCode: Int) {
        context.updateStateDataStore.edit { it[KEY_LAST_NOTIFIED_VC] = versionCode }
    }

    suspend fun savePendingApk(apkFile: File, sha256: String, versionCode: Int) {
        context.updateStateDataStore.edit {
            it[KEY_PENDING_APK_PATH] = apkFile.absolutePath
            it[KEY_PENDING_APK_SHA256] = sha256
            it[KEY_PENDING_APK_VC] = versionCode
            it[KEY_PENDING_APK_TIMESTAMP] = System.currentTimeMillis()
        }
    }

    suspend fun clearPendingApk() {
        // All four keys are removed together, so loadPendingApk never sees a partial entry.
        context.updateStateDataStore.edit {
            it.remove(KEY_PENDING_APK_PATH)
            it.remove(KEY_PENDING_APK_SHA256)
            it.remove(KEY_PENDING_APK_VC)
            it.remove(KEY_PENDING_APK_TIMESTAMP)
        }
    }

    /**
     * Baja el manifiesto de [manifestUrl] (con su firma verificada, o la copia guardada) y decide
     * la actualización para [currentVersionCode] en [channel] y [flavor]; en el programa de pruebas
     * se lee también la hoja de pruebas ([TestChannelCheck]).
     */
    suspend fun checkForUpdate(
        context: Context,
        manifestUrl: String,
        currentVersionCode: Long,
        channel: String,
        flavor: String,
    ): UpdateState = startWithTrue(TestChannelCheck(context, this, manifestUrl, currentVersionCode, channel, flavor))() as UpdateState

    /**
     * Si hay novedad, aplica el tipo de APK de este aparato y deja en el log qué APK se
     * eligió.
     */
    fun decideUpdate(
        manifest: UpdateManifest,
        currentVersionCode: Long,
        channel: String = "stable",
        flavor: String,
    ): UpdateState {
        val state = computeUpdateState(manifest, currentVersionCode, channel, flavor)
        // When the app is up to date, the device-type lookup and the APK choice are skipped.
        if (state is UpdateState.UpToDate) {
            return state
        }
        runCatching { TipoDeEsteAparato.olvidarSiInstalada(context, installedVersionCode()) }
        val estado = EleccionDeLaApk.aplicar(
            state,
            TipoDeEsteAparato.leer(context),
            TipoDeEsteAparato.rechazada(context),
        )
        // Solo para el logcat: no cambia el estado que sale.
        ModoDeActualizacion.apk(estado)?.let {
            Log.w(
                "ETV_UPDATE",
                "la APK de este aparato para la vc=${it.versionCode}: ${it.tipo ?: "la completa"}" +
                    " (${it.sizeBytes / (1024 * 1024)} MB, piezas ${it.piezasBytes?.let { p -> "${p.toLong() / (1024 * 1024)} MB" } ?: "sin saber"})",
            )
        }
        return estado
    }

    /**
     * sinRed is true only when esDeLaRed matched the cause. Invalid or rejected manifests report
     * "sin manifiesto".
     */
    class ManifiestoIlegible(
        val sinRed: Boolean,
        motivo: String,
        causa: Throwable?,
    ) : Exception(
        "manifiesto ilegible (" + (if (sinRed) "sin red" else "sin manifiesto") + "): " + motivo,
        causa,
    )

    class ManifiestoRechazado(motivo: String) : IOException("manifiesto rechazado: $motivo")

    class RespuestaDelServidor(motivo: String) : IOException(motivo)
}
