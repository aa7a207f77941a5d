package com.dorvivik.core.network

import android.content.Context
import android.util.Log
import app.classification.Attempt
import app.classification.NewsItem
import app.classification.NoveltyKeys
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecientesDelCatalogo
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.WatchHistoryDao
import dagger.hilt.android.qualifiers.ApplicationContext
import app.dranebex.EpgGuideStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import app.settings2.UserSettings
import app.telemetry.Telemetry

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

    private val _alDiaDeFondo = MutableStateFlow<String?>(null)
    val alDiaDeFondo: StateFlow<String?> = _alDiaDeFondo.asStateFlow()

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
                    movieCount = it.movieCount + nueva.movieCount,
                    createdAtMs = nueva.createdAtMs,
                    seriesCount = it.seriesCount + nueva.seriesCount,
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
    }
}
