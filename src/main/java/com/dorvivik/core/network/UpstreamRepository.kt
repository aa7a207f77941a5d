/*
 * Holds one in-memory session with an upstream provider and turns it into Retrofit calls,
 * streaming catalog readers and playback URLs. login() or restoreSession() builds a Retrofit
 * service over a shared OkHttp client and a Gson set up with a malformed-element callback, then
 * stores it with the credentials in two volatile fields. The data and URL calls read those fields
 * through requireCredentials() and requireApi() and throw IllegalStateException until one of the
 * two has run. The guide gets its own service with a longer read timeout, rebuilt whenever the
 * server URL changes, and invalidateSession() drops all cached state so a new login or restore is
 * needed.
 */
package com.dorvivik.core.network

import android.util.Base64
import android.util.Log
import com.dorvivik.core.model.UpstreamAuthResponse
import com.dorvivik.core.model.UpstreamCategory
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.model.UpstreamEpgResponse
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.model.UpstreamSeriesInfo
import com.dorvivik.core.model.UpstreamSeriesStream
import com.dorvivik.core.model.UpstreamVodInfo
import com.dorvivik.core.model.UpstreamVodStream
import com.dorvivik.core.network.json.GsonDelProveedor
import com.dorvivik.core.network.json.LecturaTolerante
import com.dorvivik.core.network.red.paraElProveedor
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.telemetry.Telemetry

@Singleton
class UpstreamRepository @Inject constructor(
    private val okHttpClient: OkHttpClient,
) {

    @Volatile
    internal var cachedApi: UpstreamApiService? = null

    /**
     * Paired with cachedApi: hasSession is true only when both are set, and URL builders need only
     * this one.
     */
    @Volatile
    internal var cachedCredentials: UpstreamCredentials? = null

    //aviso cuando una lista del proveedor trae elementos mal formados: se registra
    // cuántos y la lectura sigue sin ellos
    private val alSaltarseEnUnaLista: (String, Int) -> Unit = { tipo, cuantos ->
        Log.w(
            "UpstreamAPI",
            "lista de $tipo: $cuantos elemento(s) mal formado(s), se siguen sin ellos"
        )
        Telemetry.logError("catalogo.elementos_rotos", "$tipo:$cuantos")
    }

    /**
     * Built once with the skip callback and shared by both Retrofit builders and the streaming
     * lists, so every malformed-element report goes through the same callback.
     */
    private val gsonDelProveedor = GsonDelProveedor.crear(alSaltarseEnUnaLista)

    /**
     * Lazy, so paraElProveedor() runs on the first API build and its result is reused by every
     * later build, including the guide client.
     */
    private val clienteDelProveedor by lazy {
        okHttpClient.paraElProveedor()
    }

    /**
     * Builds a fresh Retrofit service on each call; login() builds one per attempt and keeps it
     * only when authentication succeeds.
     */
    private fun buildApi(baseUrl: String): UpstreamApiService {
        // Retrofit rejects a base URL whose path doesn't end in "/", so a server URL without a
        // trailing slash gets one appended here.
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return Retrofit.Builder()
            .baseUrl(url)
            .client(clienteDelProveedor)
            .addConverterFactory(GsonConverterFactory.create(gsonDelProveedor))
            .build()
            .create(UpstreamApiService::class.java)
    }

    //cliente aparte para la guía: el mismo del proveedor, con 45 s de timeout
    private val clienteDeLaGuia by lazy {
        // newBuilder() keeps the provider client's settings, connection pool and dispatcher,
        // changing only the read timeout for the slower guide responses.
        clienteDelProveedor.newBuilder()
            .readTimeout(45, TimeUnit.SECONDS)
            .build()
    }

    //API de la guía junto con el servidor para el que se armó
    @Volatile
    private var apiDeLaGuia: Pair<String, UpstreamApiService>? = null

    /**
     * Same construction as buildApi() except for the client, so guide calls share the Gson setup
     * and its skip reporting.
     */
    private fun buildApiDeLaGuia(baseUrl: String): UpstreamApiService {
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return Retrofit.Builder()
            .baseUrl(url)
            .client(clienteDeLaGuia)
            .addConverterFactory(GsonConverterFactory.create(gsonDelProveedor))
            .build()
            .create(UpstreamApiService::class.java)
    }

    /**
     * Null or blank input is returned unchanged, and text that fails to decode as Base64 falls
     * back to the original value, so a guide entry never loses its title or description here.
     */
    private fun decodeBase64(value: String?): String? {
        if (value.isNullOrBlank()) return value
        return try {
            String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)
        } catch (_: Exception) {
            value
        }
    }

    /**
     * Callers that need only the credentials, such as the URL builders, work even when cachedApi
     * is null.
     */
    private fun requireCredentials(): UpstreamCredentials =
        cachedCredentials
            ?: throw IllegalStateException("No credentials — call login() or restoreSession() first")
    /**
     * A missing service here is thrown inside the callers' try blocks, so it gets logged as FAILED
     * before being rethrown.
     */
    internal fun requireApi(): UpstreamApiService {
        return cachedApi
            ?: throw IllegalStateException("No authenticated session — call login() or restoreSession() first")
    }

    //se rehace solo si cambió el servidor de las credenciales
    internal fun requireApiDeLaGuia(): UpstreamApiService {
        // Throws when there is no session; the cache is keyed only by server URL, so a login to
        // another server leads to a rebuild here even though login() never clears apiDeLaGuia.
        val c = requireCredentials()
        apiDeLaGuia?.let { (url, api) ->
            if (url == c.serverUrl) return api
        }
        // Stored as a pair so the URL check and the service are read together from one volatile
        // reference.
        val api = buildApiDeLaGuia(c.serverUrl)
        apiDeLaGuia = c.serverUrl to api
        return api
    }

    /**
     * Requires both fields, since login() and restoreSession() write them one after the other.
     */
    val hasSession: Boolean
        get() = cachedApi != null && cachedCredentials != null

    val currentCredentials: UpstreamCredentials?
        get() = cachedCredentials

    /**
     * Synchronized with ensureSession() and invalidateSession(), so a restore cannot interleave
     * with a clear; login() writes the same fields without the lock.
     */
    @Synchronized
    fun restoreSession(credentials: UpstreamCredentials) {
        // Equal credentials with an existing service skip the rebuild, so repeated calls with the
        // same session cost nothing.
        if (cachedApi != null && cachedCredentials == credentials) {
            return
        }
        cachedApi = buildApi(credentials.serverUrl)
        cachedCredentials = credentials
    }

    suspend fun login(
        username: String,
        password: String,
        serverUrl: String,
    ): Result<UpstreamAuthResponse> = withContext(Dispatchers.IO) {
        // Any failure, from a bad URL to a network error, is caught and turned into the same
        // failure Result that a rejected login gets; only the log shows the exception class.
        try {
            val api = buildApi(serverUrl)
            val response = api.authenticate(username, password)
            val ui = response.userInfo

            // Only auth == 1 counts as success; a null userInfo or any other value leaves the
            // previous session untouched.
            if (ui?.auth == 1) {
                cachedApi = api
                cachedCredentials = UpstreamCredentials(
                    username = username,
                    password = password,
                    serverUrl = serverUrl,
                )
                Result.success(response)
            } else {
                Result.failure(Exception("Credenciales no válidas o servicio no disponible"))
            }
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "login() FAILED: ${e.javaClass.simpleName}: ${e.message}")
            Result.failure(Exception("Credenciales no válidas o servicio no disponible"))
        }
    }

    /**
     * Delegates to restoreSession(); the lock is reentrant on the same instance, so the nested
     * synchronized call doesn't block.
     */
    @Synchronized
    fun ensureSession(credentials: UpstreamCredentials) {
        restoreSession(credentials)
    }

    //el catálogo como lista en continuo: se lee elemento a elemento del cuerpo de la
    // respuesta en vez de cargarlo entero
    suspend fun abrirPeliculas(): GsonDelProveedor.ListaEnContinuo<UpstreamVodStream> =
        withContext(Dispatchers.IO) {
            // No try here: a missing session or a failed request propagates unlogged, unlike the
            // get methods below.
            val c = requireCredentials()
            val body = requireApi().getVodStreamsEnContinuo(c.username, c.password)
            // The body's reader is handed to the returned list and not closed here, so it stays
            // open after this method returns while the list reads it.
            GsonDelProveedor.ListaEnContinuo(
                gsonDelProveedor,
                body.charStream(),
                UpstreamVodStream::class.java,
                "peliculas",
                alSaltarseEnUnaLista,
            )
        }

    suspend fun abrirSeries(): GsonDelProveedor.ListaEnContinuo<UpstreamSeriesStream> =
        withContext(Dispatchers.IO) {
            val c = requireCredentials()
            val body = requireApi().getSeriesEnContinuo(c.username, c.password)
            GsonDelProveedor.ListaEnContinuo(
                gsonDelProveedor,
                body.charStream(),
                UpstreamSeriesStream::class.java,
                "series",
                alSaltarseEnUnaLista,
            )
        }

    suspend fun getLiveCategories(): List<UpstreamCategory> = withContext(Dispatchers.IO) {
        // Read outside the try, so a missing session throws without the FAILED log; the same
        // layout repeats in each get method below.
        val c = requireCredentials()
        try {
            requireApi().getLiveCategories(c.username, c.password)
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getLiveCategories() FAILED: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    suspend fun getLiveStreams(categoryId: String? = null): List<UpstreamLiveStream> = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        try {
            requireApi().getLiveStreams(c.username, c.password, categoryId = categoryId)
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getLiveStreams() FAILED: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    suspend fun getVodCategories(): List<UpstreamCategory> = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        try {
            requireApi().getVodCategories(c.username, c.password)
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getVodCategories() FAILED: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    suspend fun getVodStreams(categoryId: String? = null): List<UpstreamVodStream> = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        try {
            requireApi().getVodStreams(c.username, c.password, categoryId = categoryId)
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getVodStreams() FAILED: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    suspend fun getVodInfo(vodId: Int): UpstreamVodInfo = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        try {
            requireApi().getVodInfo(c.username, c.password, vodId = vodId)
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getVodInfo($vodId) FAILED: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    suspend fun getSeriesCategories(): List<UpstreamCategory> = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        try {
            requireApi().getSeriesCategories(c.username, c.password)
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getSeriesCategories() FAILED: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    suspend fun getSeries(categoryId: String? = null): List<UpstreamSeriesStream> = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        try {
            requireApi().getSeries(c.username, c.password, categoryId = categoryId)
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getSeries() FAILED: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    suspend fun getSeriesInfo(seriesId: Int): UpstreamSeriesInfo = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        try {
            // Known problems in the parsed episodes don't fail the call; they are only logged and
            // reported, and the info is returned as parsed.
            requireApi().getSeriesInfo(c.username, c.password, seriesId = seriesId).also { info ->
                if (info.episodiosSaltados > 0 || info.fichasRescatadas > 0) {
                    Log.w(
                        "UpstreamAPI",
                        "getSeriesInfo($seriesId) rescatada: ${info.episodiosSaltados} saltado(s), " +
                            "${info.fichasRescatadas} sin ficha, primero en ${info.primerCampoRaro}"
                    )
                    Telemetry.logError(
                        "serie.episodios_rotos",
                        LecturaTolerante.parteDeLaLectura(
                            seriesId,
                            info.episodiosSaltados,
                            info.fichasRescatadas,
                            info.primerCampoRaro,
                        ),
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getSeriesInfo($seriesId) FAILED: ${e.javaClass.simpleName}: ${e.message}")
            //titular fijo; el detalle (series id) va en el cuerpo
            Telemetry.logError("serie.no_se_puede_leer", "$seriesId:${e.javaClass.simpleName}")
            throw e
        }
    }

    /**
     * Returns the HTTP status and the raw text without parsing, so callers can see what the
     * provider sent even when the typed calls fail; a network failure still throws.
     */
    suspend fun fichaEnBruto(esSerie: Boolean, id: Int): Pair<Int, String?> = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        val respuesta = if (esSerie) {
            requireApi().getSeriesInfoEnBruto(c.username, c.password, seriesId = id)
        } else {
            requireApi().getVodInfoEnBruto(c.username, c.password, vodId = id)
        }
        //el cuerpo de la respuesta, o el de error si no hay
        val cuerpo: String? = (respuesta.body() ?: respuesta.errorBody())?.use {
            //se lee solo si cabe en 4 MiB; un cuerpo más largo queda en null
            val fuente = it.source()
            // request(n) is true only when at least n bytes are available, so a body of exactly
            // 4,194,304 bytes is read and one of 4,194,305 or more gives null; use closes the body
            // either way.
            if (!fuente.request(4 * 1024 * 1024L + 1)) fuente.buffer.readUtf8() else null
        }
        respuesta.code() to cuerpo
    }

    /**
     * Uses the main service, not the guide one, so the regular read timeout applies here.
     */
    suspend fun getShortEpg(streamId: Int): UpstreamEpgResponse = withContext(Dispatchers.IO) {
        val c = requireCredentials()
        try {
            val response = requireApi().getShortEpg(c.username, c.password, streamId = streamId)
            // copy() leaves other fields as they are; a null listing stays null and only title and
            // description of each entry are decoded.
            response.copy(
                epgListings = response.epgListings?.map { entry ->
                    entry.copy(
                        title = decodeBase64(entry.title),
                        description = decodeBase64(entry.description),
                    )
                }
            )
        } catch (e: Exception) {
            Log.e("UpstreamAPI", "getShortEpg($streamId) FAILED: ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    fun getVodStreamUrl(streamId: Int, extension: String): String {
        val c = requireCredentials()
        // Needs credentials only, not the service; for stream 7 with extension "mkv" the path ends
        // in "/movie/<username>/<password>/7.mkv".
        return "${c.serverUrl}/movie/${c.username}/${c.password}/$streamId.$extension"
    }

    fun getSeriesStreamUrl(episodeId: Int, extension: String): String {
        val c = requireCredentials()
        return "${c.serverUrl}/series/${c.username}/${c.password}/$episodeId.$extension"
    }

    fun getLiveStreamUrl(streamId: Int): String {
        val c = requireCredentials()
        // Live streams use .ts extension for MPEG-TS container
        return "${c.serverUrl}/live/${c.username}/${c.password}/$streamId.ts"
    }

    //sondea al proveedor con la sesión en memoria: true solo si responde y autentica
    suspend fun proveedorResponde(): Boolean = withContext(Dispatchers.IO) {
        // Each volatile field is read once into a local, so an invalidateSession() during the
        // request cannot null them out mid-call.
        val api = cachedApi ?: return@withContext false
        val c = cachedCredentials ?: return@withContext false
        // Any exception, a null userInfo or an auth value other than 1 all end in false; nothing
        // in the cached session changes.
        runCatching { api.authenticate(c.username, c.password) }
            .onFailure {
                Log.w("UpstreamAPI", "sonda al proveedor: no responde (${it.javaClass.simpleName})")
            }
            .getOrNull()
            ?.userInfo?.auth == 1
    }

    /**
     * Clears all three cached references, so every later call that needs the session throws until
     * login() or restoreSession() runs again and the guide service is rebuilt on next use.
     */
    @Synchronized
    fun invalidateSession() {
        Log.w("UpstreamAPI", "invalidateSession() — upstream cambiado, sesión en memoria descartada")
        cachedCredentials = null
        cachedApi = null
        apiDeLaGuia = null
    }

}
