package com.dorvivik.core.network.cache

import android.content.Context
import android.util.Log
import app.classification.ConcurrencyGate
import app.classification.Gate
import app.classification.GenreClassifier
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.layout.StartupStep
import app.layout.StartupTracker
import app.telemetry.Telemetry

/**
 * Application-wide singleton built by injection from the cache DAO and the application context,
 * which is used only for its SharedPreferences.
 */
@Singleton
class ClasificacionDelCatalogo @Inject constructor(
    private val dao: CatalogCacheDao,
    @ApplicationContext private val context: Context
) {

    /**
     * Background job started by clasificarDetras; while it is still active, further calls return
     * without launching another.
     */
    @Volatile
    private var detras: Job? = null

    /**
     * Movie threshold produced by the most recent full pass; the same set is also persisted
     * through apuntar.
     */
    @Volatile
    private var ultimoUmbralVod: Set<String>? = null

    @Volatile
    private var ultimoUmbralSeries: Set<String>? = null

    /**
     * True while pasar runs; it is reset in a finally block, so a failing pass also clears it.
     */
    private val _clasificando = MutableStateFlow(false)
    val clasificando: StateFlow<Boolean> get() = _clasificando.asStateFlow()

    private val cerrojo = Mutex()
    /**
     * The SupervisorJob keeps one failed background job from cancelling the scope for later
     * launches.
     */
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Counts only rows whose section changed, not every row that was rewritten.
     */
    data class Resultado(val peliculasCambiadas: Int, val seriesCambiadas: Int) {
        val total: Int get() = peliculasCambiadas + seriesCambiadas
    }

    /**
     * Always a full pass, whatever the diary and stored state say; the reason defaults to
     * "sincronizacion".
     */
    suspend fun todo(motivo: String = "sincronizacion"): Resultado = withContext(Dispatchers.Default) {
        cerrojo.withLock {
            pasar(false, motivo)
        }
    }

    /**
     * An instalacion of 0 means no installation id was given: it never counts as a different
     * installation and is never stored.
     */
    suspend fun alDia(
        motivo: String,
        categoriasCambiaron: Boolean = false,
        instalacion: Long = 0L,
    ): Resultado = withContext(Dispatchers.Default) {
        cerrojo.withLock {
            alDiaDentro(motivo, categoriasCambiaron, instalacion)
        }
    }

    /**
     * Reclassifies only the rows the diary lists as changed since the last pass. Falls back to a
     * full pass when there are too many of them, when the saved thresholds give no result, or when
     * unclassified rows remain afterwards.
     */
    private suspend fun porCambios(
        motivo: String,
        instalacion: Long,
        epoca: Long,
        ultimo: Long,
        vodCambiadas: List<Int>,
        seriesCambiadas: List<Int>,
        umbralGuardado: String,
        umbralSeriesGuardado: String,
        t0: Long
    ): Resultado {
        // For example, 3,000 changed movies plus 1,500 changed series makes 4,500, which is over
        // 4,000, so a full pass runs with the reason "<motivo>:muchos".
        if (vodCambiadas.size + seriesCambiadas.size > MAX_PARA_CAMBIOS) {
            return enteraYApuntar("$motivo:muchos", instalacion)
        }
        ConcurrencyGate.awaitDefault()
        val nombresPeliculas = dao.getAllVodCategories()
            .associate { it.categoryId to it.name }
        val nombresSeries = dao.getAllSeriesCategories()
            .associate { it.categoryId to it.name }

        // Ids are fetched at most TROZO (900) per query: 2,000 changed ids become three queries of
        // 900, 900 and 200.
        val vodFichas = ArrayList<FichaParaClasificar>()
        for (lote in vodCambiadas.chunked(TROZO)) vodFichas += dao.getVodParaClasificarDe(lote)

        val seriesFichas = ArrayList<FichaParaClasificar>()
        for (lote in seriesCambiadas.chunked(TROZO)) seriesFichas += dao.getSeriesParaClasificarDe(lote)

        // Stored thresholds are '|'-joined text; blank pieces are dropped, so "|a||b|" gives {a,
        // b} and an empty string gives an empty set.
        val umbralPeliculas = umbralGuardado.split('|').filter { it.isNotBlank() }.toSet()
        val umbralSerie = umbralSeriesGuardado.split('|').filter { it.isNotBlank() }.toSet()

        // The DAO's genre combination counts pass through descontar together with the changed rows
        // before use. A null result for either kind sends the work to a full pass.
        val peliculas = ClasificacionPorCambios.porCambios(
            vodFichas,
            nombresPeliculas,
            umbralPeliculas,
            ClasificacionPorCambios.descontar(dao.combinacionesDeGenerosVod(), vodFichas)
        )
        val series = ClasificacionPorCambios.porCambios(
            seriesFichas,
            nombresSeries,
            umbralSerie,
            ClasificacionPorCambios.descontar(dao.combinacionesDeGenerosSeries(), seriesFichas)
        )

        // Nothing has been written yet at this point, so falling back here leaves no partial
        // incremental writes behind.
        if (peliculas == null || series == null) {
            return enteraYApuntar("$motivo:umbral", instalacion)
        }
        // The first argument of escribirClasificacionEnLote is false for movies and true for
        // series.
        for (escrituras in peliculas.chunked(500)) {
            ConcurrencyGate.awaitDefault()
            dao.escribirClasificacionEnLote(false, escrituras)
        }
        for (escrituras in series.chunked(500)) {
            ConcurrencyGate.awaitDefault()
            dao.escribirClasificacionEnLote(true, escrituras)
        }

        // Rows still unclassified after this pass need a full one.
        if (dao.contarVodSinClasificar() > 0 || dao.contarSeriesSinClasificar() > 0) {
            return enteraYApuntar("$motivo:pendientes", instalacion)
        }

        // The cursor advances to ultimo only after all writes and the pending check succeed, so a
        // failure earlier leaves it in place and the next call rereads the same range. Null
        // thresholds keep the stored ones unchanged.
        apuntar(epoca, ultimo, null, null, instalacion)

        val peliculasQueCambian = peliculas.count { it.cambiaApartado }
        val seriesQueCambian = series.count { it.cambiaApartado }
        if (peliculasQueCambian + seriesQueCambian > 0) {
            Gate.publish("clasificacion")
        }

        val ms = System.currentTimeMillis() - t0
        Log.w(
            TAG,
            "Clasificación ($motivo, por cambios): ${vodFichas.size} películas y " +
                "${seriesFichas.size} series mirados, $peliculasQueCambian$seriesQueCambian cambian de apartado, en $ms"
        )
        // Telemetry failures are swallowed so they cannot change the result; the final false marks
        // this as a foreground pass.
        runCatching {
            Telemetry.logClassification(
                "$motivo:cambios",
                ms,
                peliculasQueCambian,
                seriesQueCambian,
                vodFichas.size + seriesFichas.size,
                false
            )
        }
        return Resultado(peliculasQueCambian, seriesQueCambian)
    }

    /**
     * Reads the diary and the stored state, decides between a full pass and a pass over the
     * changes, and marks the startup step only when classification work actually runs.
     */
    private suspend fun alDiaDentro(
        motivo: String,
        categoriasCambiaron: Boolean,
        instalacion: Long,
    ): Resultado {
        val t0 = System.currentTimeMillis()
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val epoca = dao.epocaDelDiario() ?: 0L
        val ultimo = dao.ultimoDelDiario()
        // -1 means no cursor was ever stored.
        val leido = prefs.getLong(K_CURSOR, -1L)
        val umbralGuardado = prefs.getString(K_UMBRAL_VOD, null)
        val umbralSeriesGuardado = prefs.getString(K_UMBRAL_SERIES, null)

        // A full pass is needed unless the stored epoch equals the diary's current epoch, the
        // cursor is 0 or more, and both thresholds are stored. For example, a diary epoch going
        // from 5 to 6 forces a pass with reason "primera".
        val sinPasadaAnterior = !(prefs.getLong(K_EPOCA, -1L) == epoca && leido >= 0L &&
            umbralGuardado != null && umbralSeriesGuardado != null)
        val otraInstalacion = instalacion != 0L && prefs.getLong(K_INSTALACION, -1L) != instalacion
        // When this is false, razonParaEntera reports "diario" and a full pass runs instead of
        // reading the changed rows.
        val diarioCompleto = DiarioDelCatalogo.completo(leido, dao.primeroDelDiario(), ultimo)

        val porQue = razonParaEntera(
            categoriasCambiaron = categoriasCambiaron,
            sinPasadaAnterior = sinPasadaAnterior,
            otraInstalacion = otraInstalacion,
            diarioCompleto = diarioCompleto
        )
        // The startup step is cleared in finally, so a failing pass does not leave it set.
        if (porQue != null) {
            StartupTracker.setStep(StartupStep.CLASIFICACION)
            try {
                return enteraYApuntar("$motivo:$porQue", instalacion)
            } finally {
                StartupTracker.resetIfCurrent(StartupStep.CLASIFICACION)
            }
        }

        // Only the rows the diary lists since the last read are classified again.
        val vodCambiadas = dao.cambiaronEntre(1, leido, ultimo)
        val seriesCambiadas = dao.cambiaronEntre(2, leido, ultimo)

        // With no changes, only the cursor moves to ultimo; no pass runs, nothing is published and
        // the startup step is never set.
        if (vodCambiadas.isEmpty() && seriesCambiadas.isEmpty()) {
            apuntar(epoca, ultimo, null, null, instalacion)
            Log.w(TAG, "Clasificación ($motivo, por cambios): nada cambió desde la última")
            return Resultado(0, 0)
        }
        StartupTracker.setStep(StartupStep.CLASIFICACION)
        try {
            // The !! holds because reaching this point means sinPasadaAnterior was false, and that
            // requires both stored strings to be non-null.
            return porCambios(
                motivo = motivo,
                instalacion = instalacion,
                epoca = epoca,
                ultimo = ultimo,
                vodCambiadas = vodCambiadas,
                seriesCambiadas = seriesCambiadas,
                umbralGuardado = umbralGuardado!!,
                umbralSeriesGuardado = umbralSeriesGuardado!!,
                t0 = t0
            )
        } finally {
            StartupTracker.resetIfCurrent(StartupStep.CLASIFICACION)
        }
    }

    /**
     * Epoch and cursor are always written; thresholds and the installation only when given. commit
     * writes synchronously, and any error is swallowed. The diary reader "clasificacion" is
     * recorded outside runCatching, so a failure there still propagates.
     */
    private fun apuntar(
        epoca: Long,
        hasta: Long,
        umbralVod: Set<String>?,
        umbralSeries: Set<String>?,
        instalacion: Long
    ) {
        runCatching {
            val editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(K_EPOCA, epoca)
                .putLong(K_CURSOR, hasta)
            if (umbralVod != null) {
                editor.putString(K_UMBRAL_VOD, ClasificacionPorCambios.comoTexto(umbralVod))
            }
            if (umbralSeries != null) {
                editor.putString(K_UMBRAL_SERIES, ClasificacionPorCambios.comoTexto(umbralSeries))
            }
            if (instalacion != 0L) {
                editor.putLong(K_INSTALACION, instalacion)
            }
            editor.commit()
        }
        DiarioDelCatalogo.apuntarLector(context, "clasificacion", epoca, hasta)
    }

    /**
     * Runs a full pass and then stores the installation it was made for.
     */
    private suspend fun enteraYApuntar(porQue: String, instalacion: Long): Resultado {
        // pasar stores thresholds through apuntar with installation 0L, so the installation is
        // written separately here, after the pass.
        val resultado = pasar(false, porQue)
        if (instalacion != 0L) {
            runCatching {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putLong(K_INSTALACION, instalacion).commit()
            }
        }
        return resultado
    }

    private suspend fun pasar(soloPendientes: Boolean, motivo: String, backgrounded: Boolean = false): Resultado {
        val t0 = System.currentTimeMillis()
        // Set here rather than in pasarDentro, so every path through the pass shares the reset in
        // finally.
        _clasificando.value = true
        try {
            return pasarDentro(soloPendientes, motivo, backgrounded, t0)
        } finally {
            _clasificando.value = false
        }
    }

    private suspend fun pasarDentro(
        soloPendientes: Boolean,
        motivo: String,
        backgrounded: Boolean,
        t0: Long
    ): Resultado {
        // Epoch and last entry are captured before any rows are read. Entries added during the
        // pass therefore stay after the stored cursor and are picked up by the next alDia.
        val epocaEnCurso = dao.epocaDelDiario() ?: 0L
        val ultimoEnCurso = dao.ultimoDelDiario()
        val nombresPeliculas = dao.getAllVodCategories()
            .associate { it.categoryId to it.name }
        val nombresSeries = dao.getAllSeriesCategories()
            .associate { it.categoryId to it.name }

        ConcurrencyGate.awaitDefault()
        val vod = dao.getVodParaClasificar()
        val (escriturasVod, umbralVod) = ClasificacionPorCambios.todo(vod, nombresPeliculas)
        for (lote in escriturasVod.chunked(500)) {
            ConcurrencyGate.awaitDefault()
            dao.escribirClasificacionEnLote(false, lote)
        }
        val cambiosPeliculas = escriturasVod.filter { it.cambiaApartado }

        ConcurrencyGate.awaitDefault()
        val series = dao.getSeriesParaClasificar()
        val (escriturasSeries, umbralSerie) = ClasificacionPorCambios.todo(series, nombresSeries)
        for (lote in escriturasSeries.chunked(500)) {
            ConcurrencyGate.awaitDefault()
            dao.escribirClasificacionEnLote(true, lote)
        }
        val cambiosSeries = escriturasSeries.filter { it.cambiaApartado }

        ultimoUmbralVod = umbralVod
        ultimoUmbralSeries = umbralSerie
        // The thresholds just computed replace the stored ones; installation 0L leaves the stored
        // installation untouched.
        apuntar(epocaEnCurso, ultimoEnCurso, umbralVod, umbralSerie, 0L)

        // Gate is notified only when some row changes section; genre-only or year-only changes are
        // written but not published.
        if (cambiosPeliculas.isNotEmpty() || cambiosSeries.isNotEmpty()) {
            Log.w(
                TAG,
                "Clasificación${if (soloPendientes) " (pendientes)" else ""}: " +
                        "${cambiosPeliculas.size} películas y ${cambiosSeries.size} series " +
                        "cambian de apartado"
            )
            Gate.publish("clasificacion")
        }

        val ms = System.currentTimeMillis() - t0
        Log.w(
            TAG,
            "Clasificación ($motivo${if (backgrounded) ", detrás" else ""}): ${series.size + vod.size} leídos en $ms"
        )
        runCatching {
            Telemetry.logClassification(
                motivo,
                ms,
                cambiosPeliculas.size,
                cambiosSeries.size,
                vod.size + series.size,
                backgrounded
            )
        }
        return Resultado(cambiosPeliculas.size, cambiosSeries.size)
    }

    /**
     * Returns at once if a pass holds the lock or the previous background job is still active.
     * tryLock inside the job covers a pass that takes the lock between this check and the launch.
     * soloPendientes only changes the log label.
     */
    fun clasificarDetras(motivo: String) {
        if (cerrojo.isLocked) return
        val tarea = detras
        if (tarea != null && tarea.isActive) return
        detras = ambito.launch {
            try {
                if (dao.contarVodSinClasificar() == 0 && dao.contarSeriesSinClasificar() == 0) return@launch
                if (!cerrojo.tryLock()) return@launch
                try {
                    pasar(soloPendientes = true, motivo = motivo, backgrounded = true)
                } finally {
                    cerrojo.unlock()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Clasificación detrás: ${e.javaClass.simpleName}")
                Telemetry.logError("clasificacion.detras", e.javaClass.simpleName)
            }
        }
    }

    /**
     * Diary position stored by the last pass, or -1 when there is none or it cannot be read.
     */
    fun leidoDelDiario(): Long = runCatching {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(K_CURSOR, -1L)
    }.getOrDefault(-1L)

    companion object {
        private const val TAG = "Clasificacion"
        private const val PREFS = "etv_clasificacion"
        private const val K_CURSOR = "diario_leido"
        private const val K_EPOCA = "diario_epoca"
        private const val K_INSTALACION = "instalacion"
        private const val K_UMBRAL_VOD = "umbral_peliculas"
        private const val K_UMBRAL_SERIES = "umbral_series"
        // Upper bound on ids per query when loading changed rows.
        private const val TROZO = 900

        // Above this many changed rows a full pass is run instead.
        private const val MAX_PARA_CAMBIOS = 4_000

        // Classifies in two rounds: first without an allowlist, whose non-empty raw results are
        // counted per combination and turned into a threshold by conFila, then again with that
        // threshold. Only rows whose section, genres or year differ from the stored values are
        // returned.
        fun cambios(
            filas: List<FichaParaClasificar>,
            nombresDeCategoria: Map<String, String>
        ): List<ClasificacionGuardada> {
            // The category name found for the row's categoryId is passed as the overview; a row
            // without a category id, or with an unknown one, passes null.
            fun clasificar(ficha: FichaParaClasificar, umbral: Set<String>?) = GenreClassifier.classify(
                genres = ficha.genre,
                overview = ficha.categoryId?.let { nombresDeCategoria[it] },
                name = ficha.name,
                premiereDate = ficha.releaseDate,
                nonFormatGenreAllowlist = umbral
            )

            // The threshold comes from a first classification made without one.
            val umbral = filas.map { ClasificacionPorCambios.brutos(clasificar(it, null)) }.filter { it.isNotEmpty() }.groupingBy { it }.eachCount().map { (s, n) -> CombinacionDeGeneros(s, n) }.let(ClasificacionPorCambios::conFila)
            return filas.mapNotNull { ficha ->
                val clasificacion = clasificar(ficha, umbral)
                val anio = clasificacion.year
                val seccion = clasificacion.section.name
                // No genres are stored as null rather than an empty string; for example, [Drama,
                // Comedy] becomes "|Drama|Comedy|".
                val generos = if (clasificacion.genres.isEmpty()) {
                    null
                } else {
                    clasificacion.genres.joinToString(separator = "|", prefix = "|", postfix = "|")
                }
                // Unchanged rows map to null and are dropped by mapNotNull, so they are never
                // rewritten.
                if (seccion == ficha.seccion && generos == ficha.generosClas && anio == ficha.anio) {
                    null
                } else {
                    ClasificacionGuardada(ficha.id, seccion, generos, anio)
                }
            }
        }

        // The order of the branches decides which reason is reported: changed categories together
        // with no previous pass gives "categorias". Null means the pass over the diary's changes
        // may run.
        fun razonParaEntera(
            categoriasCambiaron: Boolean,
            sinPasadaAnterior: Boolean,
            otraInstalacion: Boolean,
            diarioCompleto: Boolean,
        ): String? = when {
            categoriasCambiaron -> "categorias"
            sinPasadaAnterior -> "primera"
            otraInstalacion -> "instalacion"
            !diarioCompleto -> "diario"
            else -> null
        }
    }

}
