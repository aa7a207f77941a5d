package com.dorvivik.core.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.backoff.ProviderThrottle
import app.backoff.ThrottleConfig
import app.classification.Attempt
import app.classification.CompletionState
import app.classification.ConcurrencyGate
import app.classification.Copy
import app.classification.Gate
import app.classification.NewsItem
import app.classification.NoveltyKeys
import app.classification.RefreshPolicy
import app.classification.SyncManager
import app.classification.TitleMatcher
import app.dranebex.DraneBexRequest
import app.dranebex.EpgGuideStore
import app.layout.StartupStep
import app.layout.StartupTracker
import app.retry.FlowWaiter
import app.settings2.SaveBufferSettings
import app.settings2.SaveRangeSettings
import app.settings2.UserSettings
import app.settings2.UserSettingsRepository
import app.telemetry.Telemetry
import arranque.DecisionDelInicio
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.cache.CambioDeSerie
import com.dorvivik.core.network.cache.CambiosDelDirecto
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.CatalogSyncPolicy
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.ComparacionEnContinuo
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.DiarioDelCatalogo
import com.dorvivik.core.network.cache.HiloDeSincronizacion
import com.dorvivik.core.network.cache.LiveCategoryEntity
import com.dorvivik.core.network.cache.LiveStreamEntity
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.Recuento
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.SeriesCategoryEntity
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.cache.VodCategoryEntity
import com.dorvivik.core.network.cache.VodListado
import com.dorvivik.core.network.cache.WatchHistoryDao
import dagger.hilt.android.qualifiers.ApplicationContext
import guide.GuideRenewalPolicy
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.Volatile
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import app.classification.ReminderIntervals as SyncIntervals
import tunnel.TunnelMonitor

@Singleton
class BackgroundSyncManager @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val dao: CatalogCacheDao,
    private val epgRepository: EpgRepository,
    private val userSettings: UserSettings,
    private val clasificacion: ClasificacionDelCatalogo,
    private val recientes: RecientesDelCatalogo,
    private val precarga: EpgGuideStore,
    private val novedades: SeriesConNovedades,
    @ApplicationContext private val context: Context,
    private val watchHistoryDao: WatchHistoryDao,
    private val continueListDao: ContinueListDao,
    private val memoriaDeCopias: MemoriaDeCopias,
) {
    /** Cuenta, para una lista del proveedor, cuántas entradas traen género y cuáles se repiten más. */
    class GeneroDeLaLista {
        var con = 0
        var total = 0
        val veces = HashMap<String, Int>()

        fun ver(genero: String?) {
            // total counts every entry, including null and blank ones; con counts only the rest.
            // For example, "Drama", null and " " give total 3, con 1.
            total++
            if (!genero.isNullOrBlank()) {
                con++
                veces[genero] = (veces[genero] ?: 0) + 1
            }
        }
    }

    private val _comparandoVod = MutableStateFlow(false)
    val comparandoVod: StateFlow<Boolean> = _comparandoVod.asStateFlow()

    private val unaALaVez = Mutex()

    private var credencialesDeEstaSesion: UpstreamCredentials? = null

    @Volatile
    private var deFondo: Job? = null

    @Volatile
    private var despuesPendiente = false

    @Volatile
    private var yaSincronizo = false

    private var fichasMiradas = 0
    private var fichasRefrescadas = 0
    private var seriesRecategorizadas = 0

    private var listaPeliculasConGenero: Pair<Int, Int>? = null
    private var listaSeriesConGenero: Pair<Int, Int>? = null
    private var pasadaPel: Pair<Int, Int>? = null
    private var pasadaSer: Pair<Int, Int>? = null

    private val _cifrasCambian = MutableStateFlow(0L)

    /** Sube cada vez que cambian las cifras guardadas, para que las pantallas abiertas las vuelvan a leer. */
    val cifrasCambian: StateFlow<Long> = _cifrasCambian.asStateFlow()

    private fun apuntarCanales(exactosMs: Long) {
        runCatching {
            context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE)
                .edit().putLong(CLAVE_CANALES_EXACTOS, exactosMs).apply()
        }
        // The counter rises even if the write threw, because runCatching swallows the error.
        _cifrasCambian.value += 1
    }

    /**
     * Seeded once from disk when the singleton is built.
     */
    private val _comparacionPedida = MutableStateFlow(hayComparacionPedida())

    @Volatile
    private var laDelInicio: ResultadoDelInicio? = null

    @Volatile
    private var categoriasCambiaron = false

    @Volatile
    private var cambioQueClasifica = false

    /**
     * SupervisorJob keeps one failing background job from cancelling the others; all run on the IO
     * dispatcher.
     */
    private val ambitoDeFondo = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val comparacionPedida: StateFlow<Boolean> = _comparacionPedida.asStateFlow()

    /** ¿Hay una actualización de la app a medias, apuntada por esta misma instalación hace menos de media hora? */
    private fun actualizacionEnCurso(ahora: Long): Boolean = runCatching {
        val prefs = context.getSharedPreferences("etv_actualizacion_en_curso", Context.MODE_PRIVATE)
        val estaInstalacion = instalacion()
        val desde = prefs.getLong("desde_ms", 0L)
        val suInstalacion = prefs.getLong("instalacion", -1L)
        // The window is 1_800_000 ms, or 30 minutes. desde 0 means nothing recorded. A marker from
        // another installation, or one dated after ahora, is ignored.
        desde > 0L && suInstalacion == estaInstalacion && ahora >= desde && ahora - desde < 1_800_000L
    }.getOrDefault(false)

    private fun anotarGeneroDeLaLista(que: String, lista: GeneroDeLaLista) {
        // Keeps the five highest counts; ties come in HashMap order, which is not fixed.
        val masRepetidos = lista.veces.entries
            .sortedByDescending { it.value }
            .take(5)
            .joinToString(" · ") { "«${it.key}»×${it.value}" }
        Log.w(TAG, "Género en la lista de $que: ${lista.con} de ${lista.total} lo traen · más repetidos: $masRepetidos")
        // Any label other than "películas" is stored as series.
        if (que == "películas") {
            listaPeliculasConGenero = lista.con to lista.total
            return
        }
        listaSeriesConGenero = lista.con to lista.total
    }

    private fun apuntarComparacion(ahora: Long) {
        runCatching {
            context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).edit()
                .putLong(CLAVE_ULTIMA, ahora)
                .putLong(CLAVE_INSTALACION, instalacion())
                .putInt(CLAVE_FALLOS, 0)
                .putBoolean(CLAVE_FORZADA, false)
                .apply()
        }
        _comparacionPedida.value = false
        _cifrasCambian.value += 1
    }

    /**
     * El intento se apunta como fallo ya al empezar (con commit, en el acto); apuntarComparacion
     * pone los fallos a cero si la comparación termina bien.
     */
    private fun apuntarIntentoAlEmpezar(ahora: Long) {
        runCatching {
            val prefs = context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE)
            val antes = intentoEnDisco(prefs)
            prefs.edit()
                .putLong(CLAVE_INTENTO, ahora)
                .putInt(CLAVE_FALLOS, antes.consecutiveFailures + 1)
                .commit()
        }
    }

    private fun apuntarIntentoFallido(ahora: Long) {
        runCatching {
            val prefs = context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE)
            val antes = intentoEnDisco(prefs)
            // Si este mismo intento ya se contó al empezar, no se suma otra vez.
            val despues = if (antes.lastAttemptMs != ahora || antes.consecutiveFailures <= 0) {
                Attempt(ahora, antes.consecutiveFailures + 1)
            } else {
                antes
            }
            val fallos = despues.consecutiveFailures
            prefs.edit()
                .putLong(CLAVE_INTENTO, ahora)
                .putInt(CLAVE_FALLOS, fallos)
                .apply()
            Telemetry.logAction("sync:fallida:$fallos")
        }
    }

    private val _alDiaDeFondo = MutableStateFlow(false)
    val alDiaDeFondo: StateFlow<Boolean> = _alDiaDeFondo.asStateFlow()

    private fun anotarPasada(que: String, tenia: Int, sirve: Int, entra: Int, sale: Int) {
        val rastro = "sync:$que:t=$tenia,s=$sirve,+$entra,-$sale"
        Log.w(TAG, "Pasada $que: tenía $tenia · sirve $sirve · entran $entra · salen $sale")
        // Only the telemetry trace is cut to 64 characters; the log line keeps it whole.
        Telemetry.logAction(rastro.take(64))
    }

    private suspend fun asegurarClaves(esSerie: Boolean) {
        val total = if (esSerie) dao.contarSeriesSinClave() else dao.contarVodSinClave()
        // With nothing to do, it returns before timing, so no log line is written.
        if (total == 0) return
        val ahora = System.currentTimeMillis()
        var hechos = 0
        // The loop ends only on an empty batch, so it relies on ponerClaves leaving those rows out
        // of the next vodSinClave/seriesSinClave query.
        while (true) {
            val lote = if (esSerie) dao.seriesSinClave(TROZO_DE_LO_GUARDADO) else dao.vodSinClave(TROZO_DE_LO_GUARDADO)
            if (lote.isEmpty()) break
            dao.ponerClaves(esSerie, lote)
            hechos += lote.size
            cederACine()
        }
        val tipo = if (esSerie) "series" else "películas"
        Log.w(TAG, "Claves de título calculadas ($tipo): $hechos en ${System.currentTimeMillis() - ahora} ms")
    }

    private fun anunciarNovedades() {
        val peli = pasadaPel ?: (0 to 0)
        val seri = pasadaSer ?: (0 to 0)
        // A side counts only when first is positive and second is not negative; a null pass counts
        // as (0, 0). For example, (0, 120) announces no movies.
        val entraPel = if (peli.first > 0 && peli.second >= 0) peli.second else 0
        val entraSer = if (seri.first > 0 && seri.second >= 0) seri.second else 0
        // Con update, si dos pasadas anuncian a la vez, lo de antes y lo de ahora se suman en vez de pisarse.
        val nueva = if (entraPel > 0 || entraSer > 0) NewsItem(entraPel, System.currentTimeMillis(), entraSer) else null
        // A pending item is added to, not replaced: 3 movies pending plus 5 new gives 8. The
        // timestamp is the newer one.
        if (nueva != null) NoveltyKeys.stateFlow.update { anterior ->
            anterior?.let {
                NewsItem(
                    it.movieCount + nueva.movieCount,
                    nueva.createdAtMs,
                    it.seriesCount + nueva.seriesCount,
                )
            } ?: nueva
        }
    }

    companion object {
        private const val TAG = "BackgroundSync"
        private const val PREFS = "etv_catalogo"

        /** Tamaño de cada lote al calcular las claves de título de lo guardado. */
        const val TROZO_DE_LO_GUARDADO = 900
        private const val MIRAR_LA_SALIDA_MS = 500L
        private const val CLAVE_INSTALACION = "comparacion_instalacion"
        private const val CLAVE_ULTIMA = "comparacion_ultima_ms"
        private const val CLAVE_FORZADA = "comparacion_forzada"
        private const val CLAVE_FALLOS = "comparacion_fallos_seguidos"
        private const val CLAVE_INTENTO = "comparacion_intento_ms"
        private const val CLAVE_CENSO = "censo_clasificacion_v2"
        private const val CLAVE_CANALES_EXACTOS = "canales_exactos_ms"

        private const val KEY_INTENTO_MS = "comparacion_intento_ms"


        private const val KEY_FALLOS_SEGUIDOS = "comparacion_fallos_seguidos"


        /**
         * Cuenta los géneros de la lista (separados por '|') y los devuelve como "genero=n",
         * unidos por ';' y del más al menos frecuente.
         */
        private fun censarClasificacionUnaVezGeneros(lista: List<String>): String {
            // Blank pieces are dropped. If the pieces come out as A, B, A, the result is
            // "A=2;B=1". Ties keep first-seen order because the sort is stable.
            val partes = lista.flatMap { it.trim('|').split('|') }.filter { it.isNotBlank() }
            return partes
                .groupingBy { it }
                .eachCount()
                .entries
                .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value })
                .joinToString(";") { "${it.key}=${it.value}" }
        }


        /** Los recuentos por sección como "clave=n", unidos por ';'. */
        private fun censarClasificacionUnaVezSecciones(lista: List<Recuento>): String =
            lista.joinToString(";") { "${it.clave}=${it.n}" }
    }


    private suspend fun cederACine() {
        // Waits at the concurrency gate; the result is how long this work yielded.
        val waitedMs = ConcurrencyGate.awaitDefault()
        // Logs only when the gate actually delayed this work.
        if (waitedMs > 0) Log.d(TAG, "La comparación cede el paso a Cine: ${waitedMs} ms")
    }


    /**
     * Local census: read the real counts straight from Room and store them in the
     * user settings DataStore. Also audits for an empty catalogue.
     */
    private suspend fun censarCatalogo(huboFallo: Boolean) {
        // Any failure while counting, saving or logging is caught here, so a failed census never
        // propagates to the caller.
        try {
            val live = dao.getLiveStreamCount()
            val vod = dao.getVodCount()
            val series = dao.getSeriesCount()
            // The category total is only logged, not saved with the counts.
            val cats = dao.getLiveCategoryCount() + dao.getVodCategoryCount() + dao.getSeriesCategoryCount()
            // TELEMETRY: census snapshot.
            Telemetry.logAction("catalogo:canales=$live,peliculas=$vod,series=$series,cats=$cats")
            (userSettings as UserSettingsRepository).dataStore.edit(
                SaveBufferSettings(live, vod, series, huboFallo),
            )
            // The empty audit checks only the three stream counts; categories may still exist, so
            // their total goes into the error for diagnosis.
            if (live == 0 && vod == 0 && series == 0) {
                Log.e(TAG, "CATALOGO VACIO tras sincronizar: categorias=" + cats)
                Telemetry.logError("catalogo.vacio", "canales=0,peliculas=0,series=0,cats=$cats")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Censo failed: ${e.message}")
            // TELEMETRY: census failure.
            Telemetry.logError("sync.censo", e.javaClass.simpleName)
        }
    }


    // One-time census of content classification and genres: reads the catalog counts,
    // builds summary strings, logs them and stores a flag so it runs only once.
    private suspend fun censarClasificacionUnaVez() {
        fun secciones(filas: List<Recuento>): String {
            if (filas.isEmpty()) return "sin contenido"
            // A blank section prints as "?", e.g. "|Acción: 12 |?: 3".
            return filas.joinToString(" ") { "|${it.clave.ifBlank { "?" }}: ${it.n}" }
        }

        fun generos(generos: List<String>): String =
            if (generos.isEmpty()) "vacío" else generos.joinToString(", ")

        try {
            val prefs = context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE)
            // Renaming this key makes every install run the census once more.
            if (prefs.getBoolean("censo_clasificacion_v2", false)) return

            val vodTotal = dao.getVodCount()
            val seriesTotal = dao.getSeriesCount()
            // An empty catalog returns before the flag is set, so the census waits until content
            // is present.
            if (vodTotal == 0 && seriesTotal == 0) return

            // A null pair prints as "?"; otherwise it prints as "first/second", e.g. "40/55".
            val tlistaPeli = listaPeliculasConGenero?.let { "${it.first}/${it.second}" } ?: "?"
            val tlistaSeries = listaSeriesConGenero?.let { "${it.first}/${it.second}" } ?: "?"

            val vodSecc = dao.contarVodPorSeccion()
            val vodLinePeli = secciones(vodSecc) +
                ";conGenero=${dao.contarVodConGenero()}/$vodTotal" +
                ";lista=$tlistaPeli" +
                ";logo=${dao.contarVodConLogo()}" +
                ";fondo=${dao.contarVodConFondo()}" +
                ";caratulaNoTmdb=${dao.contarVodCaratulaFueraDeTmdb()}"

            val seriesSecc = dao.contarSeriesPorSeccion()
            val vodLineSeries = secciones(seriesSecc) +
                ";conGenero=${dao.contarSeriesConGenero()}/$seriesTotal" +
                ";lista=$tlistaSeries" +
                ";logo=${dao.contarSeriesConLogo()}" +
                ";fondo=${dao.contarSeriesConFondo()}" +
                ";caratulaNoTmdb=${dao.contarSeriesCaratulaFueraDeTmdb()}"

            val generosVod = generos(dao.getGenerosClasDeVod(listOf("__none__")))
            val generosSeries = generos(dao.getGenerosClasDeSeries(listOf("__none__")))

            Log.w("BackgroundSync", "Censo clasificación películas: $vodLinePeli")
            Log.w("BackgroundSync", "Censo clasificación series: $vodLineSeries")
            Log.w("BackgroundSync", "Géneros películas: $generosVod")
            Log.w("BackgroundSync", "Géneros series: $generosSeries")

            // Each telemetry entry is capped at 500 characters, so long section or genre lines
            // arrive cut short.
            Telemetry.logError("censo.clasif.peliculas", vodLinePeli.take(500))
            Telemetry.logError("censo.clasif.series", vodLineSeries.take(500))
            Telemetry.logError("censo.generos.peliculas", generosVod.take(500))
            Telemetry.logError("censo.generos.series", generosSeries.take(500))

            // The flag is written only after every count and log has gone through, so a failure
            // anywhere above leaves it unset and the census runs again next time.
            prefs.edit().putBoolean("censo_clasificacion_v2", true).apply()
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Censo de clasificación failed: ${e.message}")
        }
    }


    /**
     * Durante la comparación del inicio repite [bloque] mientras dé un resultado negativo:
     * un intento si es de fondo, tres si no, con espera entre intentos.
     */
    private suspend fun conIntentos(bloque: () -> Int): Int {
        // Outside a startup comparison the block runs once and its result is returned as is, with
        // no retry.
        val r = laDelInicio ?: return bloque()
        // A background startup gets a single attempt. A foreground one gets up to three, with a
        // backoff wait before the second and third.
        val intentos = if (r.deFondo) 1 else 3
        var resultado = -1
        for (intento in 1..intentos) {
            if (intento > 1) {
                r.reintentos++
                Log.w("BackgroundSync", "Comparación del inicio: el apartado falló, intento $intento")
                delay(SyncManager.backoffMs(intento))
            }
            resultado = bloque()
            // This reflects only the latest attempt, so a later success overwrites an earlier
            // failure.
            r.ultimoBien = resultado >= 0
            if (resultado >= 0) break
        }
        return resultado
    }


    /**
     * Ejecuta [bloque]; si cae con una IllegalStateException y hay credenciales de esta sesión,
     * rearma la sesión y lo repite una vez. Sin credenciales se relanza el error.
     */
    private suspend fun <T> conSesion(que: String, bloque: suspend () -> T): T =
        try {
            bloque()
        } catch (e: IllegalStateException) {
            if (e is CancellationException) throw e
            val c = credencialesDeEstaSesion ?: throw e
            Log.w("BackgroundSync", "sesión perdida en '$que' → se rearma y se reintenta una vez")
            Telemetry.logError("sync.sesion.rearmada", que)
            upstreamRepository.ensureSession(c)
            // The retry is not guarded. A second IllegalStateException, or any other exception
            // type, propagates to the caller.
            bloque()
        }


    /**
     * Mide la duración de [bloque] como la fase [fase] y anota si dio fallo (negativo),
     * vacío (cero) u ok.
     */
    private suspend fun cronometrar(fase: String, bloque: () -> Int): Int {
        Telemetry.startPhase(fase)
        val t0 = System.currentTimeMillis()
        val (n, estado) = try {
            bloque().let { n ->
                val e = if (n < 0) "fallo" else if (n == 0) "vacio" else "ok"
                n to e
            }
        } catch (t: Throwable) {
            // The phase is closed before rethrowing so every startPhase gets its endPhase. The
            // count is null because there is no result.
            Telemetry.endPhase(System.currentTimeMillis() - t0, null, fase, "fallo")
            throw t
        }
        // Negative results are reported with a null count. For example, -1 gives null and "fallo",
        // 0 gives 0 and "vacio", and 5 gives 5 and "ok".
        Telemetry.endPhase(System.currentTimeMillis() - t0, n.takeIf { it >= 0 }, fase, estado)
        return n
    }


    /**
     * Decide si vale comparar ahora el catálogo con el receptor, y por qué.
     */
    private suspend fun decidirSiComparar(ahora: Long): DecisionDeComparar {
        // Hay una comparación del inicio en marcha: se compara sin mirar nada más.
        if (laDelInicio != null) return DecisionDeComparar(true, "inicio", 0L)
        // The order matters: a running startup comparison wins over both the done and cancelled
        // checks.
        if (SyncManager.isSyncDone) return DecisionDeComparar(false, "ya_al_iniciar", 0L)
        if (SyncManager.cancelled && SyncManager.state.value != CompletionState.HECHA)
            return DecisionDeComparar(false, "de_fondo", 0L)
        return try {
            val sp = context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE)
            val ultima = sp.getLong("comparacion_ultima_ms", 0L)
            // Whole minutes, truncated: 150000 ms gives 2. With no stored time this counts from 0
            // ms. It goes negative if the clock moved back, which is clamped to 0 below.
            val stale = (ahora - ultima) / 60_000L
            val decision = RefreshPolicy.decide(
                ahora,
                ultima,
                instalacion(),
                sp.getLong("comparacion_instalacion", -1L),
                sp.getBoolean("comparacion_forzada", false),
                // Caché vacía: ni películas ni series guardadas.
                dao.getVodCount() == 0 && dao.getSeriesCount() == 0,
                sp.getLong(KEY_INTENTO_MS, 0L),
                sp.getInt(KEY_FALLOS_SEGUIDOS, 0),
                actualizacionEnCurso(ahora),
            )
            DecisionDeComparar(decision.shouldCompare, decision.reason, stale.coerceAtLeast(0L))
        } catch (t: Exception) { DecisionDeComparar(true, "sin_datos", 0L) } // sin datos legibles: comparar
    }


    /**
     * Ejecuta [bloque] midiéndolo como la fase "bd_escritura" cuando hay algo que escribir;
     * con [cuantos] <= 0 lo ejecuta sin medir.
     */
    private suspend fun escribiendo(cuantos: Int, bloque: () -> Unit) {
        // With nothing to write, the block still runs but no phase is recorded.
        if (cuantos <= 0) { bloque(); return }
        Telemetry.startPhase("bd_escritura")
        val t0 = System.currentTimeMillis()
        try {
            bloque()
        } catch (t: Throwable) {
            Telemetry.endPhase(System.currentTimeMillis() - t0, cuantos, "bd_escritura", "fallo")
            throw t
        }
        Telemetry.endPhase(System.currentTimeMillis() - t0, cuantos, "bd_escritura", "ok")
    }


    /** Momento de la última instalación o actualización de la app; 0 si no se puede leer. */
    private fun instalacion(): Long = try {
        context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
    } catch (t: Throwable) { 0L }


    /** El último intento de comparación y los fallos seguidos guardados en disco. */
    private fun intentoEnDisco(sp: SharedPreferences) =
        Attempt(
            sp.getLong(KEY_INTENTO_MS, 0L),
            sp.getInt(KEY_FALLOS_SEGUIDOS, 0),
        )


    // Recorre las películas de la lista en lotes y las compara con las guardadas; de paso
    // cuenta los géneros, las que vienen de una categoría ajena y anota las que cambiaron de nombre.
    private suspend fun leerPeliculas(
        guardados: Set<Int>,
        vodCatIds: Set<String>,
        confirmando: Boolean = false
    ): LecturaDePeliculas {
        val genero = GeneroDeLaLista()
        var vienenDeCategoriaAjena = 0
        val copias = ArrayList<Copy>()
        val diferencias = conSesion(if (confirmando) "peliculas.confirmar" else "peliculas") {
            upstreamRepository.abrirPeliculas()
        }.use { lector ->
            ComparacionEnContinuo.comparar(
                leer = { cuantos ->
                    val lote = withContext(Dispatchers.IO) {
                        // Reading blocks, so it runs on the IO dispatcher, and cederACine is
                        // called only after the batch arrives.
                        lector.siguientes(cuantos)
                    }
                    cederACine()
                    lote
                },
                idDe = { it.streamId },
                guardados = guardados,
                loGuardadoDe = { ids -> dao.getVodListadoDe(ids).associateBy { it.vodId } },
                cambio = { pelicula, ant ->
                    ComparacionEnContinuo.pelicula(pelicula, ant)?.also {
                        // Un cambio de nombre se anota aparte
                        if (it.name != ant.name) {
                            // The copy takes the new name from the comparison result, not from the
                            // stored entry.
                            copias.add(Copy(it.vodId, it.name))
                        }
                    }
                },
                nuevo = { pelicula ->
                    ComparacionEnContinuo.peliculaNueva(pelicula)
                },
                alElemento = { stream ->
                    genero.ver(stream.genre)
                    if (stream.categoryId !in vodCatIds) vienenDeCategoriaAjena++
                }
            )
        }
        // The counters are filled by the callbacks during comparison, and the reader is already
        // closed by use before they are returned.
        return LecturaDePeliculas(diferencias, genero, vienenDeCategoriaAjena, copias)
    }

    /** Diferencias del listado de series y, en el mismo paso, el
     *  género de la lista y las invisibles. */
    class LecturaDeSeries(
        val d: ComparacionEnContinuo.Diferencias<CambioDeSerie, SeriesCacheEntity>,
        val genero: GeneroDeLaLista,
        val invisibles: Int
    )


    /**
     * Registra el género de cada serie mientras la comparación pasa los
     * listados que recibe, y cuenta como invisibles las series cuya
     * categoría no está en [serCatIds].
     */
    private suspend fun leerSeries(
        guardados: Set<Int>,
        serCatIds: Set<String>,
        confirmando: Boolean = false
    ): LecturaDeSeries {
        /**
         * Both are filled by the callbacks during the comparison and read only after it ends.
         */
        val lista = GeneroDeLaLista()
        var invisibles = 0
        /**
         * use closes the stream even when the comparison throws.
         */
        val diferencias = conSesion(
            if (confirmando) "series.confirmar" else "series"
        ) { upstreamRepository.abrirSeries() }
            .use { continuo ->
                ComparacionEnContinuo.comparar(
                    { pagina ->
                        // Descarga + decodificación de la página en IO.
                        withContext(Dispatchers.IO) {
                            continuo.siguientes(pagina)
                        }.also { cederACine() } // cede el paso al cine tras cada página
                    },
                    { it.seriesId },
                    guardados,
                    { ids ->
                        dao.getSeriesListadoDe(ids).associateBy { it.seriesId }
                    },
                    { stream, antes ->
                        ComparacionEnContinuo.serie(stream, antes)
                    },
                    { nueva -> ComparacionEnContinuo.serieNueva(nueva) },
                    { stream ->
                        lista.ver(stream.genre)
                        // Counted for each series the last callback receives, with or without
                        // genre.
                        if (stream.categoryId !in serCatIds) invisibles++
                    }
                )
            }
        return LecturaDeSeries(diferencias, lista, invisibles)
    }


    // Novedades, totales, guía, censos y precarga: lo que va tras guardar el catálogo.
    private suspend fun loDeDespues(startTime: Long, fallos: Int, trasElInicio: Boolean = false) {
        // A failure here is only logged, so the rest of the steps still run.
        runCatching { novedades.comprobar() }
            .onFailure { Log.w("BackgroundSync", "novedades: ${it.message}") }
        throttle()
        if (!trasElInicio) {
            updateCatalogTotals()
        }
        throttle()

        Telemetry.startPhase("sync_epg")
        val inicioEpg = System.currentTimeMillis()
        // Starts at -1 so that if syncEpg throws, the finally block records "fallo" with no count,
        // and the exception still propagates.
        var eventos = -1
        try {
            eventos = syncEpg()
        } finally {
            // Se anota también si la guía falla: entonces cuenta como «fallo».
            val resultado = when {
                eventos < 0 -> "fallo"
                eventos == 0 -> "vacio"
                else -> "ok"
            }
            Telemetry.endPhase(
                System.currentTimeMillis() - inicioEpg,
                eventos.takeIf { it >= 0 },
                "sync_epg",
                resultado,
            )
        }

        if (!trasElInicio) {
            Telemetry.logPhaseTime("sync_completa", System.currentTimeMillis() - startTime)
        }
        if (fichasRefrescadas > 0 || seriesRecategorizadas > 0) {
            Telemetry.logAction("refresco:peliculas=$fichasRefrescadas/$fichasMiradas,series=$seriesRecategorizadas")
        }
        if (!trasElInicio) {
            censarCatalogo(fallos > 0)
        }
        censarClasificacionUnaVez()
        anunciarNovedades()
        precargarRecientes()
    }


    // Devuelve si hubo un cambio que afecta a la clasificación; false si no quedaba nada pendiente.
    private suspend fun loDeDespuesSiFalta(): Boolean {
        if (!despuesPendiente) return false
        // Cleared before the run, so a repeated call returns false instead of redoing the work.
        despuesPendiente = false
        Log.w("BackgroundSync", "Tras la comparación del inicio: lo de después (NUEVOS, la guía, la precarga)")
        // After the startup comparison, the flag skips the totals, the full-sync duration and the
        // catalogue census. The start time and zero failures only fill the parameters.
        loDeDespues(System.currentTimeMillis(), 0, trasElInicio = true)
        return cambioQueClasifica
    }


    // Borra por tandas de 500, salvo que la política vea la poda desproporcionada.
    private suspend fun podar(
        que: String,
        guardadas: Int,
        aBorrar: List<Int>,
        borrar: suspend (List<Int>) -> Unit,
    ) {
        // When the policy rejects the prune, nothing is deleted and the cached rows are kept.
        if (!CatalogSyncPolicy.puedePodar(guardadas, aBorrar.size)) {
            Log.e(
                "BackgroundSync",
                "⚠️ PODA RECHAZADA en $que: el proveedor sirve tan poco que se borrarían ${aBorrar.size} de $guardadas. Se conserva la caché.",
            )
            Telemetry.logError("sync.poda_rechazada", "$que:${aBorrar.size}/$guardadas")
            return
        }
        // Batches of 500: 1,203 ids become three calls of 500, 500 and 203.
        for (tanda in aBorrar.chunked(500)) {
            borrar(tanda)
        }
    }


    // Precarga las carátulas, logos y fondos de películas y series recientes.
    private suspend fun precargarRecientes() {
        // Any exception while collecting or preloading is logged and not rethrown.
        try {
            val sitios = ArrayList<DraneBexRequest>()
            for (pelicula in recientes.peliculas()) {
                // Falls back to streamIcon when movieImage is null.
                precargarRecientesCaratula(sitios, pelicula.movieImage ?: pelicula.streamIcon)
                precargarRecientesLogo(sitios, pelicula.tmdbLogoUrl)
                precargarRecientesFondo(sitios, pelicula.backdropUrl)
            }
            for (serie in recientes.series()) {
                precargarRecientesCaratula(sitios, serie.cover)
                precargarRecientesLogo(sitios, serie.tmdbLogoUrl)
                precargarRecientesFondo(sitios, serie.backdropUrl)
            }
            precarga.precargar(sitios)
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Precarga de recientes failed: ${e.message}")
        }
    }


    /**
     * Null or blank URLs add no request.
     */
    private fun precargarRecientesCaratula(imagenes: MutableList<DraneBexRequest>, url: String?) {
        url?.takeIf { it.isNotBlank() }?.let { imagenes.add(DraneBexRequest(it, 186, 279)) }
    }


    private fun precargarRecientesFondo(imagenes: MutableList<DraneBexRequest>, url: String?) {
        url?.takeIf { it.isNotBlank() }?.let { imagenes.add(DraneBexRequest(it, 1920, 1080)) }
    }


    private fun precargarRecientesLogo(imagenes: MutableList<DraneBexRequest>, url: String?) {
        url?.takeIf { it.isNotBlank() }?.let { imagenes.add(DraneBexRequest(it, 500, 200)) }
    }


    /**
     * Lo que el proveedor da de baja y el cliente seguía viendo, recolocado en la copia que entra.
     * Lo que no encuentra pareja se apunta como retirado.
     */
    private suspend fun recolocarLoDelCliente(
        tipo: String,
        borrar: List<Int>,
        entran: List<Copy>,
        deLaCache: suspend (Int) -> MemoriaDeCopias.Retirado?,
    ) {
        // Failures are logged by class name only and not rethrown; moves already made are not
        // undone.
        try {
            if (borrar.isEmpty()) return
            val delHistorial = watchHistoryDao.idsDe(tipo)
            // IDs del cliente: los de "seguir viendo" (texto) más los del historial
            val delCliente = (continueListDao.idsDe(tipo).mapNotNull { it.toIntOrNull() } + delHistorial).toSet()
            val aRecolocar = borrar.filter { it in delCliente }
            if (aRecolocar.isEmpty()) return
            // Ids missing from the cache are dropped here, so they are neither moved nor recorded
            // as retired.
            val retirados = aRecolocar.mapNotNull { deLaCache(it) }
            // Each matched pair's old id is a key of mapeo, which the retired filter below relies
            // on.
            val mapeo = TitleMatcher.pairCopies(retirados.map { Copy(it.id, it.titulo) }, entran)
            mapeo.forEach { (viejo, nuevo) ->
                watchHistoryDao.moverA(viejo, nuevo, tipo)
                // The continue list takes its ids as strings.
                continueListDao.moverA(viejo.toString(), nuevo.toString(), tipo)
            }
            retirados.filter { it.id !in mapeo }.forEach { memoriaDeCopias.apuntarRetirado(it) }
            Log.w("BackgroundSync", "Lo del cliente que sale ($tipo): ${aRecolocar.size}, recolocado ${mapeo.size}")
            // Telemetry string is capped at 64 characters.
            Telemetry.logAction("sync:recolocados:$tipo:${mapeo.size}/${aRecolocar.size}".take(64))
        } catch (t: Throwable) {
            Log.w("BackgroundSync", "Recolocar ($tipo): ${t.javaClass.simpleName}")
        }
    }


    /**
     * Apunta en el registro cuántos elementos sirvió el proveedor frente a cuántos
     * se han guardado, y avisa del desajuste si falta alguno o hay invisibles.
     */
    private fun reportarRecuento(que: String, servidos: Int, unicos: Int, guardados: Int, invisibles: Int = 0) {
        // Negative when more were saved than served; that still counts as a mismatch.
        val faltan = servidos - guardados
        if (faltan == 0 && invisibles == 0) {
            Log.w("BackgroundSync", "Recuento $que: proveedor=$servidos → guardados=$guardados ✓")
            return
        }
        // For example, 120 served with 110 unique ids gives 10 duplicates.
        val duplicados = servidos - unicos
        val notaDuplicados =
            if (duplicados > 0) " (de los cuales $duplicados son ids duplicados, no pérdida)" else ""
        val notaInvisibles = if (invisibles > 0) " | INVISIBLES para el cliente=$invisibles" else ""
        Log.w("BackgroundSync",
            "⚠️ DESAJUSTE en $que: proveedor=$servidos | idsUnicos=$unicos | guardados=$guardados" +
                " | faltan=$faltan$notaDuplicados$notaInvisibles")
    }


    /**
     * Lanza, si no hay ya una en marcha, la comparación de fondo: repite pasadas
     * hasta que la sincronización está hecha y entonces sincroniza todo.
     */
    private fun seguirComparandoDeFondo(getCredentials: suspend () -> Triple<String, String, String>?) {
        if (deFondo?.isActive == true) return
        deFondo = ambitoDeFondo.launch {
            var pasada = 0
            while (!SyncManager.isSyncDone) {
                // Pausa entre pasadas según el número de pasada, sin bajar de la que pide el proveedor.
                val indice = pasada++
                val espera = ProviderThrottle.nextDelay(ThrottleConfig.apiThrottle)
                val intervalos = SyncIntervals.intervalsMs
                // Once the pass count exceeds the table, the last interval is reused: with three
                // intervals, pass 5 uses index 2. The larger of that interval and the provider's
                // delay wins.
                delay(max(intervalos[indice.coerceIn(0, intervalos.lastIndex)], espera))
                FlowWaiter.awaitReady()
                TunnelMonitor.refresh()
                val resultado = runCatching { compararAlIniciar(getCredentials, deFondo = true) }
                // La cancelación se propaga; cualquier otro fallo cuenta como pasada mala.
                val error = resultado.exceptionOrNull()
                // runCatching would otherwise swallow cancellation and the loop would keep
                // running.
                if (error != null && error is CancellationException) throw error
                val bien = resultado.getOrDefault(false)
                Log.w("BackgroundSync",
                    "Comparación de fondo " + pasada + ": " + (if (bien) "bien" else "MAL"))
                // Wrapped so a telemetry failure never ends the loop; the event name is cut to 64
                // characters.
                runCatching { Telemetry.logAction("sync:fondo:${if (bien) "ok" else "fallo"}:$pasada".take(64)) }
            }
            val bien = runCatching { syncAll(getCredentials) }.getOrDefault(false)
            _alDiaDeFondo.value = bien
        }
    }


    internal suspend fun sincronizarEnSuHilo(getCredentials: suspend () -> Triple<String, String, String>?): Boolean {
        // One timestamp serves the decision, the attempt record and the OK check in the finally
        // block, so they can be compared exactly.
        val ahora = System.currentTimeMillis()
        val decision = decidirSiComparar(ahora)

        if (decision.comparar) {
            Log.w("BackgroundSync", "Comparación del catálogo: ${decision.motivo}")
            runCatching { Telemetry.logAction("sync:comparar:${decision.motivo}".take(64)) }
            // Recorded before the work, under the same ahora that a successful pass stores as its
            // OK time.
            apuntarIntentoAlEmpezar(ahora)
            // Reinicia el recuento de la comparación antes de empezar.
            fichasRefrescadas = 0
            fichasMiradas = 0
            seriesRecategorizadas = 0
            pasadaPel = null; pasadaSer = null

            _comparandoVod.value = true
            try { syncAllDentro(getCredentials, ahora) }
            finally {
                _comparandoVod.value = false
                // Si en esta misma pasada se ha apuntado un OK, no se marca el intento como fallido.
                if (ultimaComparacionOkMs() != ahora) apuntarIntentoFallido(ahora)
            }
            // Reached only if syncAllDentro returns normally; if it throws, the finally block runs
            // and the exception propagates.
            return true
        }

        if (decision.motivo == "ya_al_iniciar") {
            return loDeDespuesSiFalta()
        }
        if (decision.motivo == "de_fondo") {
            return false
        }

        if (decision.motivo == "actualizacion_en_curso") {
            Log.w("BackgroundSync", "Comparación del catálogo aplazada: hay una actualización en curso")
            runCatching { Telemetry.logAction("sync:aplazada:actualizacion".take(64)) }
            return false
        }
        Log.w("BackgroundSync", "Comparación del catálogo omitida: ${decision.motivo}")
        runCatching { Telemetry.logAction(decision.nombreDelEvento) }
        soloLoBarato(getCredentials, ahora)
        return false
    }


    /**
     * Sincroniza el catálogo en el hilo de sincronización. Con el catálogo vacío corre
     * directo; si no, de a una a la vez a través de [Gate].
     */
    private suspend fun sincronizarUnaALaVez(
        getCredentials: suspend () -> Triple<String, String, String>?
    ): Boolean = withContext(HiloDeSincronizacion.dispatcher) {
        // Con el catálogo vacío no se espera a la guardia.
        val catalogoVacio = try { dao.getVodCount() == 0 && dao.getSeriesCount() == 0 } catch (_: Throwable) { false }
        // If either count query throws, the catalog is treated as non-empty and the sync waits on
        // Gate.
        if (catalogoVacio) {
            sincronizarEnSuHilo(getCredentials)
        } else {
            // Only one sync of a non-empty catalog runs at a time.
            Gate.runExclusive { sincronizarEnSuHilo(getCredentials) }
        }
    }


    /** Sincroniza categorías, canales en vivo y EPG, con una pausa entre fases. */
    private suspend fun soloLoBarato(getCredentials: suspend () -> Triple<String, String, String>?, startTime: Long) {
        // La sesión primero: si no se puede restaurar, no se sincroniza nada.
        try {
            // Without credentials it returns with no sync and nothing logged.
            val creds = getCredentials() ?: return
            val upstream = UpstreamCredentials(creds.first, creds.second, creds.third)
            // Stored before ensureSession, so this field keeps these credentials even when the
            // session call throws.
            credencialesDeEstaSesion = upstream
            upstreamRepository.ensureSession(upstream)
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Session restore failed: ${e.message}")
            Telemetry.logError("sync.sesion", e.message); return
        }
        // Categorías: fallo (negativo) ≠ vacío (cero).
        Telemetry.startPhase("sync_categorias")
        // A thrown error closes the phase as "fallo" with no count and is rethrown, so the later
        // phases and the census never run.
        val tCat = System.currentTimeMillis(); val catR = try { syncCategories() } catch (t: Throwable) { Telemetry.endPhase(System.currentTimeMillis() - tCat, null, "sync_categorias", "fallo"); throw t }
        // A negative result is a failure and is reported with a null count; for example -1 gives
        // "fallo", 0 gives "vacio", 12 gives "ok".
        Telemetry.endPhase(System.currentTimeMillis() - tCat, catR.takeIf { it >= 0 }, "sync_categorias", if (catR < 0) "fallo" else if (catR == 0) "vacio" else "ok")
        var fallos = 0; if (catR < 0) fallos++
        throttle()
        // Canales en vivo.
        Telemetry.startPhase("sync_canales")
        val tCan = System.currentTimeMillis(); val n = try { syncLiveStreams() } catch (t: Throwable) { Telemetry.endPhase(System.currentTimeMillis() - tCan, null, "sync_canales", "fallo"); throw t }
        Telemetry.endPhase(System.currentTimeMillis() - tCan, n.takeIf { it >= 0 }, "sync_canales", if (n < 0) "fallo" else if (n == 0) "vacio" else "ok")
        if (n < 0) fallos++
        throttle()
        // EPG.
        Telemetry.startPhase("sync_epg")
        val tEpg = System.currentTimeMillis(); val epg = try { syncEpg() } catch (t: Throwable) { Telemetry.endPhase(System.currentTimeMillis() - tEpg, null, "sync_epg", "fallo"); throw t }
        Telemetry.endPhase(System.currentTimeMillis() - tEpg, epg.takeIf { it >= 0 }, "sync_epg", if (epg < 0) "fallo" else if (epg == 0) "vacio" else "ok")
        System.currentTimeMillis()
        // huboFallo is true when categories or live channels returned a negative count.
        censarCatalogo(huboFallo = fallos > 0)
    }


  /**
   * Repite el apartado mientras falle, solo si hay una comparación del inicio en curso.
   */
  private suspend fun conReintentos(inicio: ResultadoDelInicio?, bloque: suspend () -> Int): Int {
    // Without a start comparison the block runs exactly once, and no retries or status are
    // recorded.
    if (inicio == null) return bloque()
    // A run started in the background gets one attempt; otherwise up to three, with a backoff
    // before attempts two and three.
    val intentosTotales = if (inicio.deFondo) 1 else 3
    var ultimo = -1
    var intento = 1
    while (intento <= intentosTotales) {
      if (intento > 1) {
        inicio.reintentos++
        Log.w("BackgroundSync", "Comparación del inicio: el apartado falló, intento $intento")
        delay(SyncManager.backoffMs(intento))
      }
      ultimo = bloque()
      // This is overwritten on every attempt, so it reflects only the last one.
      inicio.ultimoBien = ultimo >= 0
      if (ultimo >= 0) break
      intento++
    }
    return ultimo
  }


  /** Una fase del repaso, medida con Telemetry. */
  private suspend fun fase(nombre: String, paso: StartupStep?, bloque: suspend () -> Int): Int {
    Telemetry.startPhase(nombre)
    val inicioFase = System.currentTimeMillis()
    var resultado = -1
    var error: Throwable? = null
    try {
      paso?.let { StartupTracker.setStep(it) }
      // The finally clears the startup step even when the block throws, and only if it is still
      // the current one.
      resultado = try { bloque() } finally { paso?.let { StartupTracker.resetIfCurrent(it) } }
    } catch (t: Throwable) { error = t }
    val estado = when {
      resultado < 0 -> "fallo"
      resultado == 0 -> "vacio"
      else -> "ok"
    }
    Telemetry.endPhase(
      System.currentTimeMillis() - inicioFase,
      resultado.takeIf { it >= 0 },
      nombre,
      estado,
    )
    // Rethrowing after endPhase means a thrown phase is still recorded as "fallo". The exception
    // then escapes syncAllDentro, so later phases, classification and pruning are skipped.
    error?.let { throw it }
    return resultado
  }


  private suspend fun syncAllDentro(getCredentials: suspend () -> Triple<String, String, String>?, startTime: Long) {
    try {
      val creds = getCredentials()
      if (creds == null) {
        Log.w("BackgroundSync", "No credentials — aborting")
        Telemetry.logError("sync.sin_credenciales", null)
        return
      }
      val upstream = UpstreamCredentials(
        creds.first,
        creds.second,
        creds.third
      )
      // This is stored before ensureSession, so it stays set even if the restore throws.
      credencialesDeEstaSesion = upstream
      upstreamRepository.ensureSession(upstream)
    } catch (e: Exception) {
      Log.e("BackgroundSync", "Session restore failed: ${e.message}")
      Telemetry.logError("sync.sesion", e.message)
      // A failed restore ends the run before any phase, with no failure count or timing recorded.
      return
    }

    // Cuántos apartados fallaron o se dejaron para la siguiente.
    val fallos = Ref.IntRef()

    // Both flags are reset before any phase so they describe only this run; categoriasCambiaron is
    // passed to classification below.
    cambioQueClasifica = false
    categoriasCambiaron = false

    // Categorías, Canales, Películas y Series están SEPARADOS aquí.
    val catRes = fase("sync_categorias", StartupStep.CATEGORIAS) { conReintentos(laDelInicio) { syncCategories() } }
    if (catRes < 0) fallos.element++
    throttle()

    if (!dejarParaLaSiguiente(fallos.element)) {
      val liveRes = fase("sync_canales", StartupStep.CANALES) { conReintentos(laDelInicio) { syncLiveStreams() } }
      if (liveRes < 0) fallos.element++
    } else {
      fallos.element++
    }
    throttle()

    var vodOk = false
    if (!dejarParaLaSiguiente(fallos.element)) {
      vodOk = fase("sync_peliculas", null) { conReintentos(laDelInicio) { syncVodStreams() } } >= 0
    }
    // A deferred film phase counts as one failure, the same as a failed one.
    if (!vodOk) fallos.element++
    throttle()

    var seriesOk = false
    if (!dejarParaLaSiguiente(fallos.element)) {
      seriesOk = fase("sync_series", null) { conReintentos(laDelInicio) { syncSeries() } } >= 0
    }
    if (!seriesOk) fallos.element++
    // La fecha de la comparación solo se apunta si Películas y Series llegaron completas.
    if (vodOk && seriesOk) apuntarComparacion(startTime)
    try {
      cederACine()
      clasificacion.alDia(
        "sincronizacion",
        categoriasCambiaron,
        instalacion(),
      )
    } catch (e: Exception) {
      // A classification failure is only logged; pruning and the outcome still run.
      Log.e("BackgroundSync", "Clasificación failed: ${e.message}")
      Telemetry.logError("sync.clasificacion", e.javaClass.simpleName)
    }

    // Acotar el diario del catálogo.
    runCatching { DiarioDelCatalogo.podar(dao, context) }.onFailure {
      Log.w("BackgroundSync", "podar el diario: ${it.javaClass.simpleName}")
    }

    _comparandoVod.value = false

    val inicio = laDelInicio
    if (inicio == null) {
      loDeDespues(startTime, fallos.element)
      return
    }
    // This is true only with zero failures, deferred sections included.
    inicio.bien = fallos.element == 0
    updateCatalogTotals()
    censarCatalogo(fallos.element > 0)
    Telemetry.logPhaseTime("sync_completa", System.currentTimeMillis() - startTime)
    // Follow-up work is marked pending only after a fully successful run.
    despuesPendiente = inicio.bien
  }


    // Deja la sincronizacion para la siguiente entrada si el arranque fue de fondo y aun quedan pendientes.
    private fun dejarParaLaSiguiente(pendientes: Int): Boolean {
        // Reads the volatile field once so the null check and deFondo use the same value; it could
        // change between two reads, and Kotlin only smart-casts a local.
        val laDelInicio = laDelInicio
        return laDelInicio != null && laDelInicio.deFondo && pendientes > 0
    }


    private suspend fun syncAllFueraDeLaPantalla(getCredentials: suspend () -> Triple<String, String, String>?): Boolean {
        // Set before taking the lock, so it is already true while a caller waits on another sync.
        yaSincronizo = true
        unaALaVez.lock()
        try {
            return sincronizarUnaALaVez(getCredentials)
        } finally {
            // In finally so a failed or cancelled sync still releases the lock for the next
            // caller.
            unaALaVez.unlock(null)
        }
    }


    private suspend fun syncCategories(): Int {
        // -1 marks a group whose fetch threw; it stays -1 only if the exception came before the
        // size was read, so a failed database write still counts.
        var liveCount = -1
        var vodCount = -1
        var seriesCount = -1

        try {
            val cats = conSesion("categorias.canales") { upstreamRepository.getLiveCategories() }
            liveCount = cats.size
            // The list index becomes serverOrder, so a pure reordering upstream counts as a change
            // and rewrites live categories.
            val nuevas = cats.mapIndexed { index, category ->
                LiveCategoryEntity(categoryId = category.categoryId, name = category.categoryName, serverOrder = index)
            }
            // Si las categorías son idénticas, no se toca la base; si
            // cambiaron, se reescriben.
            val actuales = dao.getAllLiveCategories().map { Triple(it.categoryId, it.name, it.serverOrder) }
            val aGuardar = nuevas.map { Triple(it.categoryId, it.name, it.serverOrder) }
            if (!CambiosDelDirecto.categoriasIguales(actuales, aGuardar)) {
                dao.replaceLiveCategories(nuevas)
                Log.w("BackgroundSync", "Categorías de canales: cambiaron, se escriben")
            }
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Live cats failed: ${e.message}")
            Telemetry.logError("sync.categorias.canales", e.message)
        }

        // Spaces out the upstream calls.
        throttle()

        try {
            val cats = conSesion("categorias.peliculas") { upstreamRepository.getVodCategories() }
            vodCount = cats.size
            val antes = dao.getAllVodCategories().map { it.categoryId }.toSet()
            val porId = cats.map { it.categoryId }.toSet()
            // Both sides must be non-empty, so a first sync or an empty response never asks for a
            // comparison.
            if (antes.isNotEmpty() && porId.isNotEmpty() && antes != porId) pedirComparacion("categorias-peliculas")
            // Además de los ids se comparan los nombres: si algo cambió, se
            // marca el cambio y se reescriben las categorías.
            if (cats.isNotEmpty() &&
                dao.getAllVodCategories().map { it.categoryId to it.name }.toSet() !=
                cats.map { it.categoryId to it.categoryName }.toSet()) {
                // Both flags are only ever set to true here, never cleared.
                cambioQueClasifica = true
                categoriasCambiaron = true
                dao.replaceVodCategories(cats.map { VodCategoryEntity(categoryId = it.categoryId, name = it.categoryName) })
            }
        } catch (e: Exception) {
            Log.e("BackgroundSync", "VOD cats failed: ${e.message}")
            Telemetry.logError("sync.categorias.peliculas", e.message)
        }

        throttle()

        try {
            val cats = conSesion("categorias.series") { upstreamRepository.getSeriesCategories() }
            seriesCount = cats.size
            val antes = dao.getAllSeriesCategories().map { it.categoryId }.toSet()
            val porId = cats.map { it.categoryId }.toSet()
            if (antes.isNotEmpty() && porId.isNotEmpty() && antes != porId) pedirComparacion("categorias-series")
            // Además de los ids se comparan los nombres: si algo cambió, se
            // marca el cambio y se reescriben las categorías.
            if (cats.isNotEmpty() &&
                dao.getAllSeriesCategories().map { it.categoryId to it.name }.toSet() !=
                cats.map { it.categoryId to it.categoryName }.toSet()) {
                cambioQueClasifica = true
                categoriasCambiaron = true
                dao.replaceSeriesCategories(cats.map { SeriesCategoryEntity(categoryId = it.categoryId, name = it.categoryName) })
            }
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Series cats failed: ${e.message}")
            Telemetry.logError("sync.categorias.series", e.message)
        }
        // Diagnóstico: cuántas categorías concede la línea.
        Log.w("BackgroundSync", "Categorías que concede la línea: canales=${cuenta(liveCount)} | películas=${cuenta(vodCount)} | series=${cuenta(seriesCount)}")
        // The total is only given when all three fetches succeeded: 10 + 20 + 5 returns 35, but
        // any -1 returns -1.
        return if (liveCount >= 0 && vodCount >= 0 && seriesCount >= 0) liveCount + vodCount + seriesCount else -1
    }


    /** Texto de un recuento; un valor negativo indica fallo. */
    private fun cuenta(n: Int): String {
        // Zero still prints as "0"; only negatives mean failure.
        if (n < 0) {
            return "FALL\u00d3"
        }
        return n.toString()
    }


    /**
     * Sincroniza EPG garantizando ventana de datos futuros.
     * Si la cobertura futura no basta, fuerza re-sync completa.
     */
    private suspend fun syncEpg(): Int {
        return try {
            // 1. Limpiar datos pasados (>2h antiguos)
            val cutoffSecs = System.currentTimeMillis() / 1000 - 2 * 3600
            // The cutoff is 7200 seconds before now: at 100000 it is 92800. Cleaning runs before
            // counting, so both reads see the pruned table.
            dao.cleanOldEpg(cutoffSecs)

            // 2. Contar datos futuros restantes
            val nowSecs = System.currentTimeMillis() / 1000
            val futureCount = dao.countFutureEpg(nowSecs).toInt()
            // Medición de la guía; el resultado no se usa
            epgRepository.medir()
            val maxEnd = dao.ultimoFinDeLaGuia()

            // 3. Just-in-time: full sync si la cobertura futura no basta
            if (GuideRenewalPolicy.needsRenewal(futureCount, maxEnd, nowSecs)) {
                // Progress callbacks are ignored.
                epgRepository.fullSync { _, _ -> }
                // Recount with a fresh clock reading, since the full sync takes time; this count
                // is returned, not the earlier one.
                dao.countFutureEpg(System.currentTimeMillis() / 1000).toInt()
            } else {
                futureCount
            }
        } catch (e: Exception) {
            Log.e("BackgroundSync", "EPG sync failed: ${e.message}")
            // Any exception returns -1, which cuenta shows as the failure text.
            Telemetry.logError("sync.epg", e.message)
            -1
        }
    }


    private suspend fun syncLiveStreams(): Int {
        return try {
            val serverStreams = conSesion("canales") { upstreamRepository.getLiveStreams(null) }
            // Entries without a streamId are dropped. A missing name or category becomes "".
            val nuevas        = serverStreams.map { r ->
                LiveStreamEntity(r.streamId ?: return@map null, r.name ?: "", r.streamIcon,
                    r.categoryId ?: "", r.epgChannelId, r.num)
            }.filterNotNull()

            val deseadas = nuevas.map { it.streamId }.toSet()

            // Poda los canales borrados en el servidor antes de añadir los nuevos.
            val existentes = dao.todosLosCanales()
            // Taken before pruning, so podar receives the pre-delete channel count.
            val existentesIds = existentes.map { it.streamId }.toHashSet()
            val (entran, salen) = CambiosDelDirecto.canales(existentes, nuevas)
            if (salen.isNotEmpty()) {
                podar("canales", existentesIds.size, salen) { dao.deleteLiveStreamsByIds(it) }
            }

            // Inserta en lotes de 500; la escritura solo se mide si hay filas que escribir.
            val porEscribir = entran.size
            if (porEscribir <= 0) {
                for (lote in entran.chunked(500)) {
                    dao.insertLiveStreams(lote)
                    throttle()
                }
            } else {
                Telemetry.startPhase("bd_escritura")
                val inicio = System.currentTimeMillis()
                var ok = false
                try {
                    // 1200 rows go in as 500, 500 and 200, with a throttle after each batch.
                    for (lote in entran.chunked(500)) {
                        dao.insertLiveStreams(lote)
                        throttle()
                    }
                    ok = true
                } finally {
                    Telemetry.endPhase(System.currentTimeMillis() - inicio, porEscribir, "bd_escritura",
                        if (ok) "ok" else "fallo")
                }
            }

            if (entran.isNotEmpty() || salen.isNotEmpty()) {
                Log.w("BackgroundSync", "Canales: entran o cambian ${entran.size}, salen ${salen.size}")
            }

            val categoriasConocidas = dao.getAllLiveCategories().map { it.categoryId }.toSet()
            reportarRecuento(
                "canales",
                serverStreams.size,
                deseadas.size,
                dao.getLiveStreamCount().toInt(),
                // Canales cuya categoría no está guardada.
                nuevas.count { it.categoryId !in categoriasConocidas },
            )
            val total = dao.getLiveStreamCount().toInt()
            // The sync time is recorded only when the stored count equals the distinct server IDs.
            // Otherwise 0L is stored, e.g. 1195 distinct IDs against 1190 rows.
            apuntarCanales(if (total == deseadas.size) System.currentTimeMillis() else 0L)
            total
        } catch (e: Exception) {
            // Any failure returns -1, which a caller can tell apart from an empty catalogue (0).
            Log.e("BackgroundSync", "Live sync failed: ${e.message}")
            Telemetry.logError("sync.canales", e.message)
            -1
        }
    }


    /**
     * Returns the series count in the cache after the pass, or -1 when the list is discarded, left
     * unconfirmed, or any step throws. The verdict-driven -1 returns happen before anything is
     * written.
     */
    private suspend fun syncSeries(): Int {
        return try {
            // Snapshot of cached ids taken before any read. Removals and the new-title comparison
            // are both measured against it. A HashSet keeps the per-id membership checks cheap.
            val guardados = dao.getAllSeriesIds().toHashSet()
            val serCatIds = dao.getAllSeriesCategories().map { it.categoryId }.toSet()
            StartupTracker.setStep(StartupStep.SERIES_LISTA)
            var lectura = leerSeries(guardados, serCatIds)
            val servidos = guardados.size

            val servidas = lectura.d.servidas
            val invisiblesI = lectura.d.sinId

            // Counts cached ids missing from the served list and served ids not yet cached. Both
            // feed the policy verdict.
            val guardadosNoServidos = guardados.count { it !in lectura.d.ids }
            val nuevasFuera = lectura.d.ids.count { it !in guardados }
            when (CatalogSyncPolicy.veredicto(
                servidos,
                servidas,
                invisiblesI,
                guardadosNoServidos,
                nuevasFuera
            )) {
                CatalogSyncPolicy.Veredicto.DESCARTAR -> {
                    Log.e("BackgroundSync", "⚠️ Lista de series DESCARTADA (servidas=${lectura.d.servidas}, guardadas=${guardados.size}): no se toca nada")
                    Telemetry.logError("sync.lista_descartada", "series:${lectura.d.servidas}/${guardados.size}")
                    return -1
                }
                CatalogSyncPolicy.Veredicto.CONFIRMAR -> {
                    // Una segunda lectura: sólo si coincide con la primera se da
                    // el cambio por bueno.
                    val esta = lectura.d.ids
                    // The second read replaces the first only when CatalogSyncPolicy.confirma
                    // accepts both id sets. Otherwise a comparison is requested and the pass
                    // returns -1 without writing.
                    val otra = leerSeries(guardados, serCatIds, true)
                    if (!CatalogSyncPolicy.confirma(esta, otra.d.ids)) {
                        Log.e("BackgroundSync", "⚠️ Cambio grande en series SIN CONFIRMAR: se reintenta en el próximo arranque")
                        Telemetry.logError("sync.cambio_sin_confirmar", "series:${esta.size}/${otra.d.ids.size}/${guardados.size}")
                        pedirComparacion("sin_confirmar")
                        return -1
                    }
                    Log.w("BackgroundSync", "Cambio grande en series CONFIRMADO: tenía $servidos, sirve ${otra.d.ids.size}")
                    // Se queda la segunda lectura entera, con su género.
                    lectura = otra
                }
                else -> Unit
            }
            StartupTracker.setStep(StartupStep.SERIES_APLICAR)
            anotarGeneroDeLaLista("series", lectura.genero)
            val guardadosIds = guardados

            val idsServidos = lectura.d.ids
            val removed = guardadosIds.filter { it !in idsServidos }
            val changed = lectura.d.cambiadas
            // Stored only when positive, so a pass with no recategorized series leaves the earlier
            // count in place.
            if (changed.count { it.cambiaCategoria } > 0) {
                seriesRecategorizadas = changed.count { it.cambiaCategoria }
            }
            val serie = lectura.d.nuevas

            // Must run before sustituirSeries, since the lookup reads names and covers of removed
            // series that the write deletes.
            recolocarLoDelCliente(
                "series",
                removed,
                serie.map { Copy(it.seriesId, it.name, addedDate = it.added ?: 0L) },
                // Nombre y portada de una serie retirada, leídos de la caché antes de borrarla.
                { id: Int ->
                    dao.getSeries(id)?.let { entity ->
                        MemoriaDeCopias.Retirado("series", id, entity.name, entity.cover)
                    }
                }
            )

            // Los títulos nuevos se comparan con el catálogo de antes de la pasada.
            val noVistos = serie.map { Copy(it.seriesId, it.name) }
            pasadaSer = guardadosIds.size to titulosNuevos(noVistos, guardadosIds, true)

            // Sólo se escribe si algo cambió.
            if (removed.isNotEmpty() || changed.isNotEmpty() || serie.isNotEmpty()) {
                cederACine()
                val cambios = removed.size + changed.size + serie.size
                if (cambios <= 0) {
                    dao.sustituirSeries(removed, changed, serie)
                } else {
                    Telemetry.startPhase("bd_escritura")
                    val inicio = System.currentTimeMillis()
                    var completado = false
                    // endTiming sits in finally so a failed write is still timed and tagged
                    // "fallo" before the exception reaches the outer catch.
                    try {
                        dao.sustituirSeries(removed, changed, serie)
                        completado = true
                    } finally {
                        Telemetry.endPhase(
                            System.currentTimeMillis() - inicio,
                            cambios,
                            "bd_escritura",
                            if (completado) "ok" else "fallo"
                        )
                    }
                }
                // Published and flagged only after the write finishes. A throwing write skips
                // both.
                Gate.publish("series")
                cambioQueClasifica = true
            }
            anotarPasada("ser", guardadosIds.size, idsServidos.size, serie.size, removed.size)

            reportarRecuento("series", lectura.d.servidas, idsServidos.size, dao.getSeriesCount(), lectura.invisibles)

            dao.getSeriesCount()
        } catch (e: Exception) {
            Log.e("BackgroundSync", "Series sync failed: ${e.message}")
            Telemetry.logError("sync.series", e.message)
            -1
        } finally {
            // Resets whichever step is still current, whether the pass succeeds, returns early or
            // throws.
            StartupTracker.resetIfCurrent(StartupStep.SERIES_APLICAR)
            StartupTracker.resetIfCurrent(StartupStep.SERIES_LISTA)
        }
    }


    /**
     * Sincroniza la lista de películas con la caché: lee la lista, pide el veredicto de la política
     * (descartar, confirmar con una segunda lectura o aplicar) y escribe altas, cambios y bajas.
     * Devuelve el recuento de películas en la base, o -1 si la lista se descarta o la pasada falla.
     */
    private suspend fun syncVodStreams(): Int {
        try {
            // A hash set is used because membership is checked once per listed and stored id.
            val guardados = dao.getAllVodIds().toHashSet()
            val vodCatIds = dao.getAllVodCategories().map { it.categoryId }.toSet()
            StartupTracker.setStep(StartupStep.PELICULAS_LISTA)
            var lectura = leerPeliculas(guardados, vodCatIds)
            // The verdict uses the first read. It counts stored ids missing from the list (would
            // be removed) and listed ids not yet stored (would be added).
            val veredicto = CatalogSyncPolicy.veredicto(
                guardados.size,
                lectura.d.servidas,
                lectura.d.sinId,
                guardados.count { it !in lectura.d.ids },
                lectura.d.ids.count { it !in guardados }
            )
            if (veredicto == CatalogSyncPolicy.Veredicto.DESCARTAR) {
                Log.e(
                    "BackgroundSync",
                    "⚠️ Lista de películas DESCARTADA (servidas=" + lectura.d.servidas +
                        ", guardadas=" + guardados.size + "): no se toca nada"
                )
                Telemetry.logError("sync.lista_descartada", "peliculas:" + lectura.d.servidas + "/" + guardados.size)
                return -1
            }
            if (veredicto == CatalogSyncPolicy.Veredicto.CONFIRMAR) {
                // Un cambio grande se vuelve a leer antes de aplicarlo.
                val primeras = lectura.d.ids
                val confirmacion = leerPeliculas(guardados, vodCatIds, true)
                if (!CatalogSyncPolicy.confirma(primeras, confirmacion.d.ids)) {
                    Log.e(
                        "BackgroundSync",
                        "⚠️ Cambio grande en películas SIN CONFIRMAR: se reintenta en el próximo arranque"
                    )
                    Telemetry.logError(
                        "sync.cambio_sin_confirmar",
                        "peliculas:" + primeras.size + "/" + confirmacion.d.ids.size + "/" + guardados.size
                    )
                    pedirComparacion("sin_confirmar")
                    return -1
                }
                Log.w(
                    "BackgroundSync",
                    "Cambio grande en películas CONFIRMADO: tenía " + guardados.size +
                        ", sirve " + confirmacion.d.ids.size
                )
                // From here on the second read drives the writes, not the first.
                lectura = confirmacion
            }

            StartupTracker.setStep(StartupStep.PELICULAS_APLICAR)
            anotarGeneroDeLaLista("películas", lectura.genero)
            val ids = lectura.d.ids
            val bajas = guardados.filter { it !in ids }
            val cambiadas = lectura.d.cambiadas
            val nuevas = lectura.d.nuevas

            // Listados previos de las bajas, consultados en bloques de 900 ids.
            val previas: Map<Int, VodListado> = if (bajas.isEmpty()) {
                emptyMap()
            } else {
                // Ids are queried at most 900 at a time. For example, 2,000 removals make three
                // queries of 900, 900 and 200.
                bajas.chunked(900).flatMap { dao.getVodListadoDe(it) }.associateBy { it.vodId }
            }
            val copias = nuevas.map { Copy(it.vodId, it.name, addedDate = it.added ?: 0L) }
            // The removed ids' stored listings are looked up before sustituirVod receives the
            // removals, so they are still available to this call.
            recolocarLoDelCliente("vod", bajas, copias) { id -> previas[id]?.let { MemoriaDeCopias.Retirado("vod", id, it.name, it.streamIcon) } }

            val renombradas = lectura.renombradas + nuevas.map { Copy(it.vodId, it.name) }
            pasadaPel = guardados.size to titulosNuevos(renombradas, guardados, false)

            if (!(bajas.isEmpty() && cambiadas.isEmpty() && nuevas.isEmpty())) {
                cederACine()
                val filas = bajas.size + cambiadas.size + nuevas.size
                if (filas <= 0) {
                    dao.sustituirVod(bajas, cambiadas, nuevas)
                } else {
                    Telemetry.startPhase("bd_escritura")
                    val inicio = System.currentTimeMillis()
                    var ok = false
                    // Timing is recorded as ok or fallo even when the write throws. The exception
                    // then reaches the outer catch and the call returns -1.
                    try {
                        dao.sustituirVod(bajas, cambiadas, nuevas)
                        ok = true
                    } finally {
                        Telemetry.endPhase(
                            System.currentTimeMillis() - inicio,
                            filas,
                            "bd_escritura",
                            if (ok) "ok" else "fallo"
                        )
                    }
                }
                Gate.publish("peliculas")
                // This is set only when rows were actually written. Passes with no changes leave
                // it as it was.
                cambioQueClasifica = true
            }

            // The counters keep the previous pass's values when nothing changed.
            if (cambiadas.isNotEmpty()) {
                fichasRefrescadas = cambiadas.size
                fichasMiradas = guardados.size
            }
            anotarPasada("pel", guardados.size, ids.size, nuevas.size, bajas.size)
            reportarRecuento("peliculas", lectura.d.servidas, ids.size, dao.getVodCount(), lectura.invisibles)
            // The count is read after the write, so it reflects this pass.
            return dao.getVodCount()
        } catch (e: Exception) {
            Log.e("BackgroundSync", "VOD sync failed: " + e.message)
            Telemetry.logError("sync.peliculas", e.message)
            return -1
        } finally {
            // Both steps are ended on every exit, including the discard, unconfirmed and exception
            // paths, where the apply step never began.
            StartupTracker.resetIfCurrent(StartupStep.PELICULAS_APLICAR)
            StartupTracker.resetIfCurrent(StartupStep.PELICULAS_LISTA)
        }
    }


    /** Espera corta entre páginas. */
    private suspend fun throttle() {
        // yield gives other coroutines a turn first. Both yield and delay throw if the coroutine
        // is cancelled.
        yield()
        delay(100)
        cederACine()
    }


    /**
     * Cuenta cuántos de los [candidatos] no están todavía en el catálogo
     * guardado. Los que no tienen título normalizado se comparan por id con
     * [guardados].
     */
    private suspend fun titulosNuevos(
        candidatos: List<Copy>,
        guardados: Set<Int>,
        esSerie: Boolean
    ): Int {
        // An empty list returns 0 before any query.
        if (candidatos.isEmpty()) return 0
        asegurarClaves(esSerie)
        // Se consulta SOLO por los títulos de los candidatos, no por toda la
        // categoría.

        // 1) Normalizar los títulos de los candidatos, sin vacíos ni repetidos.
        val titulos = candidatos.map { cp ->
            TitleMatcher.normalize(cp.title)
        }.filter { it.isNotBlank() }
            .distinct()
            .chunked(900) // lotes de 900 títulos por consulta

        // 2) Consultar los títulos guardados lote a lote
        val guardadosDb = titulos.flatMap { lote ->
            if (esSerie) dao.titulosSeriesDe(lote) else dao.titulosVodDe(lote)
        }
        
        // 3) Construir el índice en memoria con los (claveTitulo, anio) guardados
        val claves = guardadosDb.mapTo(HashSet()) { (it.claveTitulo to it.anio) }

        var nuevos = 0
        val nuevasClaves = hashSetOf<Pair<String, Int?>>()
        
        // Copies with the same copyId are seen once. Different copyIds with the same (key, year)
        // collapse in nuevasClaves.
        for (c in candidatos.distinctBy { it.copyId }) {
            val clave = TitleMatcher.normalize(c.title)
            // The year falls back to one parsed from the title. A null year is part of the key, so
            // (title, null) does not match (title, 2010).
            val anio = c.year ?: TitleMatcher.parseYear(c.title)
            val par = clave to anio
            
            // 4) Sin título normalizado → cuenta si su id no está guardado.
            if (clave.isBlank()) {
                if (c.copyId !in guardados) nuevos++
            } else if (par !in claves) {
                // 5) (clave, año) no guardado → cuenta UNA vez aunque haya
                //    varias copias.
                nuevasClaves += par
            }
        }
        // Each uncounted blank-title copy adds one, and each unsaved (key, year) pair adds one.
        // For example, two copies sharing an unsaved pair plus one blank-title copy with an id not
        // in guardados give 1 + 1 = 2.
        return nuevos + nuevasClaves.size
    }


    private suspend fun updateCatalogTotals() {
        // Any exception is only logged, not rethrown, so a failed count leaves the saved totals
        // untouched.
        try {
            val vCount = dao.getVodCount()
            val sCount = dao.getSeriesCount()
            (userSettings as UserSettingsRepository).dataStore.edit(SaveRangeSettings(vCount, sCount))
        } catch (e: Exception) { Log.e("BackgroundSync", "Totales failed: ${e.message}") }
    }


    /** Anota la fecha de la carga inicial como «última comparación», y pone la
     *  de «últimos canales exactos» solo si de verdad se bajaron los canales. */
    fun anotarCargaInicial(inicioMs: Long, canalesBien: Boolean) {
        apuntarComparacion(inicioMs)
        if (canalesBien) apuntarCanales(inicioMs)
        // Solo si se bajaron los canales, la sincronización queda como hecha.
        if (canalesBien) SyncManager.setDone(true)
        // La carga inicial es la primera comparación con el servidor.
        Log.w("BackgroundSync", "carga inicial apuntada como comparación (sin «nunca» ni «forzada» detrás)")
        // A telemetry failure must not escape this method.
        runCatching {
            Telemetry.logAction("sync:carga_inicial")
        }
    }


    /** «Últimos canales exactos» (epoch ms), 0 si nunca o si falla la lectura. */
    fun canalesExactosMs(): Long = runCatching {
        context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).getLong("canales_exactos_ms", 0L)
    }.getOrDefault(0L)


    /** ¿Hay una comparación de fondo que todavía no está hecha? */
    fun comparandoDeFondo(): Boolean =
        SyncManager.cancelled && SyncManager.state.value != CompletionState.HECHA


    /**
     * Comparación del inicio, justo al abrir la app.
     * Devuelve si todo cuadró bien.
     */
    suspend fun compararAlIniciar(getCredentials: suspend () -> Triple<String, String, String>?, deFondo: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        // Espera a la descarga de la actualización en curso; devuelve los ms esperados.
        val esperaMs = SyncManager.runSyncLoop(1000)
        // Returns true without syncing once a sync has already finished.
        if (SyncManager.isSyncDone) return@withContext true
        if (esperaMs > 0) Log.d("BackgroundSync", "La comparación del inicio esperó $esperaMs ms a la descarga de la actualización")

        val inicio = System.currentTimeMillis()
        var resultado: ResultadoDelInicio? = null
        StartupTracker._CompletedSteps.value = emptyList()
        StartupTracker._CurrentStep.value = StartupStep.NADA
        try {
            yaSincronizo = true
            // Only one sync at a time. laDelInicio is set only while this lock is held.
            unaALaVez.withLock {
                laDelInicio = ResultadoDelInicio(deFondo)
                try {
                    sincronizarUnaALaVez(getCredentials)
                } finally {
                    // Copied and cleared in a finally so the outer block still sees the result
                    // when the sync throws, and no stale result is left for the next caller.
                    resultado = laDelInicio
                    laDelInicio = null
                }
            }
        } finally {
            // A missing result counts as failure, so setDone runs on every path. An exception from
            // the sync still propagates after this block.
            val bien = resultado?.bien == true
            SyncManager.setDone(bien)
            val mensaje = if (bien) "bien" else "MAL"
            Log.d("BackgroundSync", "Comparación del inicio: $mensaje en ${System.currentTimeMillis() - inicio} ms")
            // La telemetría no debe romper la comparación del inicio.
            runCatching {
                Telemetry.logAction(
                    SyncManager.syncStartLabel(
                        System.currentTimeMillis() - inicio,
                        resultado?.reintentos ?: 0,
                        bien
                    )
                )
            }
        }
        return@withContext resultado?.bien == true
    }

    enum class InicioDelCatalogo { COMPARADO, CON_LO_GUARDADO, MAL }


    /**
     * Decides how the catalog starts: compared, with the cached data, or failed. The comparison
     * runs on IO while the decision is re-checked about every 500 ms until it is not ESPERAR.
     */
    suspend fun compararAlIniciarOEntrarConLoGuardado(getCredentials: suspend () -> Triple<String, String, String>?): InicioDelCatalogo = coroutineScope {
        val hayGuardado = runCatching {
            // Any read error counts as no cached data, so a finished failed comparison then yields
            // MAL.
            dao.getVodCount() > 0 || dao.getSeriesCount() > 0 || dao.getLiveStreamCount() > 0
        }.getOrDefault(false)
        val comparacion = async(Dispatchers.IO) { compararAlIniciar(getCredentials) }
        var termino: Boolean
        var inicio: ResultadoDelInicio?
        var decision: DecisionDelInicio
        // Se vuelve a decidir cada medio segundo mientras la comparación no termine
        do {
            termino = comparacion.isCompleted
            // await runs only once the job is complete, so it returns without suspending.
            val comparoBien = termino && comparacion.await()
            // A result marked deFondo is ignored, so only a start-time run drives the 20 s wait.
            inicio = laDelInicio?.takeUnless { it.deFondo }
            val esperaMs = inicio?.let { System.currentTimeMillis() - it.empezoMs }
            val ultimoBien = inicio?.ultimoBien
            decision = when {
                termino && comparoBien -> DecisionDelInicio.ENTRAR_COMPARADO
                termino -> if (hayGuardado) DecisionDelInicio.ENTRAR_CON_LO_GUARDADO else DecisionDelInicio.FALLO
                // Con datos guardados, tras 20 s sin respuesta se entra con ellos
                hayGuardado && esperaMs != null ->
                    if (esperaMs >= 20000L && ultimoBien != true) DecisionDelInicio.ENTRAR_CON_LO_GUARDADO
                    else DecisionDelInicio.ESPERAR
                else -> DecisionDelInicio.ESPERAR
            }
            if (decision == DecisionDelInicio.ESPERAR) {
                // Returns early if the job finishes, so the loop re-checks at once. A timeout
                // yields null, not an exception.
                withTimeoutOrNull(500L) { comparacion.join() }
            }
        } while (decision == DecisionDelInicio.ESPERAR)
        when (decision) {
            DecisionDelInicio.ENTRAR_COMPARADO -> InicioDelCatalogo.COMPARADO
            DecisionDelInicio.FALLO -> InicioDelCatalogo.MAL
            else -> {
                val esperadoMs = inicio?.let { System.currentTimeMillis() - it.empezoMs } ?: 0L
                // The foreground job is fully stopped before the background comparison starts.
                if (!termino) comparacion.cancel()
                comparacion.join()
                // The phase check and the flag write happen under one lock, so the flag is never
                // set after HECHA.
                synchronized(SyncManager) {
                    if (SyncManager.state.value != CompletionState.HECHA) {
                        SyncManager.cancelled = true
                    }
                }
                Log.w(
                    "BackgroundSync", "Comparaci\u00f3n del inicio: el proveedor no contesta (" + esperadoMs / 1000 +
                    " s) \u2192 se entra con lo guardado; sigue de fondo"
                )
                runCatching {
                    Telemetry.logAction(
                        (
                            "sync:inicio:con_lo_guardado:" + esperadoMs / 1000 + "s:" + (if (termino) "fallo" else "sin_respuesta")
                        ).take(64)
                    )
                }
                seguirComparandoDeFondo(getCredentials)
                InicioDelCatalogo.CON_LO_GUARDADO
            }
        }
    }


    fun getSincronizando(): Boolean = unaALaVez.isLocked


    fun hayComparacionPedida(): Boolean = runCatching {
        context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).getBoolean("comparacion_forzada", false)
    }.getOrDefault(false)


    fun pedirComparacion(motivo: String) {
        // The in-memory flag is set first, so observers see the request even if saving it fails.
        _comparacionPedida.value = true
        runCatching {
            context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).edit().putBoolean("comparacion_forzada", true).apply()
            Telemetry.logAction(("sync:pedida:" + motivo).take(64))
        }
        _cifrasCambian.value += 1
    }


    fun hayActualizacionEnCurso(): Boolean = actualizacionEnCurso(System.currentTimeMillis())


    suspend fun primerArranqueTrasActualizar(): Boolean = try {
        val guardada = context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).getLong("comparacion_instalacion", -1L)
        // -1 means nothing was stored, which gives false. The live stream count is not considered
        // here.
        if (guardada != -1L && guardada != instalacion())
            dao.getVodCount() > 0 || dao.getSeriesCount() > 0 else false
    } catch (t: Throwable) {
        false
    }


    /**
     * Pase completo de sincronización, ejecutado en el dispatcher de IO.
     * Devuelve lo que devuelve [syncAllFueraDeLaPantalla].
     */
    suspend fun syncAll(getCredentials: suspend () -> Triple<String, String, String>?): Boolean = withContext(Dispatchers.IO) { syncAllFueraDeLaPantalla(getCredentials) }


    /** Momento (ms) de la última comparación correcta guardado en
     *  preferencias; 0 si no hay o si falla la lectura. */
    fun ultimaComparacionOkMs(): Long = runCatching {
        // The same 0 stands for "never compared" and "read failed", so callers cannot tell them
        // apart.
        context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).getLong("comparacion_ultima_ms", 0L)
    }.getOrDefault(0L)


    class LecturaDePeliculas(
        val d: ComparacionEnContinuo.Diferencias<VodListado, VodCacheEntity>,
        val genero: GeneroDeLaLista,
        val invisibles: Int,
        val renombradas: List<Copy>,
    )


    /** Veredicto de comparar o no el catálogo, con el motivo y los minutos
     *  que forman el nombre del evento cuando la sincronización se omite
     *  (recortado a 64 caracteres). */
    data class DecisionDeComparar(
        val comparar: Boolean,
        val motivo: String,
        val minutos: Long,
    ) {
        /**
         * Truncation to 64 characters happens after formatting, so a long motivo can cut off the
         * minutes suffix; motivo "red" with 5 minutes gives "sync:omitida:red:5min".
         */
        val nombreDelEvento: String
            get() = "sync:omitida:$motivo:${minutos}min".take(64)
    }


    /**
     * Resultado del inicio del catálogo. Las mutables son @Volatile porque
     * se leen y escriben desde hilos distintos.
     */
    class ResultadoDelInicio(val deFondo: Boolean = false) {
        /**
         * Taken once when the result is built, so it marks the start of this run and not of any
         * later retry.
         */
        val empezoMs: Long = System.currentTimeMillis()
        @Volatile var bien = false
        @Volatile var ultimoBien: Boolean? = null
        @Volatile var reintentos = 0
    }
}
