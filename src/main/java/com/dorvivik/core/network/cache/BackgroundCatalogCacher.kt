/*
 * Fills in missing detail records for cached movies and series by fetching each from the upstream
 * repository and writing merged rows back through the DAO. startBackgroundCaching runs one round
 * over movies and then series, pacing each request, pausing during playback and ending a pass
 * after ten consecutive failures. prioritizeCategory cancels that round and quickly fills one
 * category's movies instead. Both jobs run on one IO scope and share the status flow. Results are
 * counted in a per-round Cuenta that cerrarVuelta logs. Retryable failures are recorded in
 * memoria.
 */
package com.dorvivik.core.network.cache

import android.util.Log
import app.backoff.BackoffCalculator
import app.backoff.ProviderThrottle
import app.backoff.RateLimitPolicy
import app.backoff.ThrottleConfig
import app.classification.ConcurrencyGate
import app.vpn.BooleanControl
import app.telemetry.Telemetry
import com.dorvivik.core.network.UpstreamRepository
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tunnel.TunnelMonitor
import java.util.concurrent.CancellationException

@Singleton
class BackgroundCatalogCacher @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val dao: CatalogCacheDao,
    private val gson: Gson,
    private val playbackActivityStore: BooleanControl,
    private val clasificacion: ClasificacionDelCatalogo,
    private val memoria: FichasQueFallan
) {
    /**
     * Current background round. startBackgroundCaching checks it so it never launches a second
     * round, and the priority job's finally reads it to decide whether status stays active.
     */
    private var backgroundJob: Job? = null
    /**
     * Set by prioritizeCategory. Both background loops check it before each item and end their
     * pass while it is active.
     */
    private var priorityJob: Job? = null

    /**
     * The SupervisorJob keeps a failed child from cancelling the scope, so later rounds and the
     * reclassification launched by cerrarVuelta can still start.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Epoch millis of the last request let through by esperarTurno; zero means none yet.
     */
    @Volatile
    private var ultimaPeticionMs: Long = 0L

    /**
     * Every update replaces the whole value through copy, so collectors see complete snapshots.
     */
    private val _status = MutableStateFlow(CacheStatus())
    val status = _status.asStateFlow()

    /**
     * Waits for both jobs, including their finally blocks, before clearing the references and
     * resetting status. This way a dying job cannot write status after the reset.
     */
    suspend fun stopAndAwait() {
        backgroundJob?.cancelAndJoin()
        priorityJob?.cancelAndJoin()
        backgroundJob = null
        priorityJob = null
        _status.value = CacheStatus()
    }

    /**
     * Only requests cancellation: the references stay set and each job's finally block updates
     * status.
     */
    fun stop() {
        backgroundJob?.cancel()
        priorityJob?.cancel()
    }

    /**
     * Returns the new job, also stored in priorityJob. Unlike the background loops it neither
     * waits for idle playback nor calls esperarTurno, and it pauses only PRIORITY_DELAY_MS between
     * items.
     */
    fun prioritizeCategory(categoryId: String, categoryName: String): Job {
        backgroundJob?.cancel()
        return scope.launch {
            _status.value = _status.value.copy(isActive = true, activePriorityCategory = categoryName)
            try {
                val uncached = dao.getUncachedVodByCategory(categoryId)
                val total = uncached.size
                val cuenta = Cuenta()
                uncached.forEachIndexed { index, ficha ->
                    _status.value = _status.value.copy(current = index + 1, total = total)
                    ConcurrencyGate.awaitDefault()
                    TunnelMonitor.refresh()
                    cacheVodDetail(ficha.vodId, cuenta)
                    // Pausa mínima entre fichas.
                    delay(PRIORITY_DELAY_MS)
                }
            } catch (e: CancellationException) {
                // Cancelada: solo se limpia la categoría en curso.
            } finally {
                // Status stays active only if a background round is still running. This call
                // cancelled that round, so the value is normally false.
                _status.value = _status.value.copy(
                    isActive = backgroundJob?.isActive == true,
                    activePriorityCategory = null
                )
            }
        }.also { priorityJob = it }
    }

    fun startBackgroundCaching() {
        // A call while a round runs is ignored; a finished or cancelled job lets a new round
        // start.
        if (backgroundJob?.isActive == true) return
        backgroundJob = scope.launch {
            _status.value = _status.value.copy(isActive = true)
            val inicio = System.currentTimeMillis()
            val cuenta = Cuenta()
            try {
                // Movies first, then series. Each pass returns early when a priority job is active
                // or after ten consecutive failures.
                completarPeliculas(cuenta)
                completarSeries(cuenta)
            } catch (e: CancellationException) {
                // Cancelada: la vuelta se cierra igual que al terminar.
            } finally {
                // Runs on normal completion and on cancellation, so every round is closed and
                // summarized.
                _status.value = _status.value.copy(isActive = false)
                cerrarVuelta(cuenta, System.currentTimeMillis() - inicio)
                // La memoria de fichas fallidas se poda al final de la vuelta.
                runCatching { memoria.podar() }
            }
        }
    }

    private suspend fun completarSeries(cuenta: Cuenta) {
        // A DAO failure yields an empty list, so the pass does nothing instead of failing the
        // round.
        val pendientes = runCatching { dao.idsSeriesSinFicha() }.getOrDefault(emptyList())
            // Se omiten las fichas que la memoria de fallos aún no deja reintentar.
            .filter { memoria.toca("s", it, System.currentTimeMillis()) }
        // Tracks the failure streak for this pass only; each pass starts at zero.
        val disyuntor = BackoffCalculator()
        // return inside this inline lambda leaves completarSeries itself, ending the pass;
        // return@forEachIndexed skips only the current id.
        pendientes.forEachIndexed { index, id ->
            if (priorityJob?.isActive == true) return
            awaitPlaybackIdle()
            TunnelMonitor.refresh()
            ConcurrencyGate.awaitDefault()
            _status.value = _status.value.copy(label = "series", current = index + 1, total = pendientes.size)
            esperarTurno()
            try {
                val fichaServer = upstreamRepository.getSeriesInfo(id)
                // With no local row the id is skipped without counting success or failure. The
                // pacing delays at the end of the loop are skipped too.
                val local = dao.getSeries(id) ?: return@forEachIndexed
                // Compared before the rewrite, while local still holds the old genre.
                if (ReescrituraDeFichas.cambiaElGenero(local.genre, fichaServer.info?.genre)) {
                    cuenta.generosCambiados++
                }
                val fichaActualizada = ReescrituraDeFichas.serie(
                    local,
                    fichaServer.info?.name,
                    fichaServer.info?.cover,
                    fichaServer.info?.genre,
                    fichaServer.info?.plot,
                    fichaServer.info?.cast,
                    fichaServer.info?.director,
                    fichaServer.info?.releaseDate,
                    fichaServer.info?.rating,
                    fichaServer.info?.rating5Based,
                    fichaServer.info?.backdropPath?.firstOrNull(),
                    gson.toJson(fichaServer.seasons),
                    gson.toJson(fichaServer.episodes),
                    System.currentTimeMillis()
                )
                dao.insertSeries(arrayOf(fichaActualizada))
                cuenta.series++
                memoria.bien("s", id)
                // Any success resets the streak, so only consecutive failures can reach the limit.
                disyuntor.failures = 0
            } catch (e: CancellationException) {
                // Rethrown so cancellation ends the loop instead of being counted as a failure.
                throw e
            } catch (e: Exception) {
                cuenta.fallos++
                if (RateLimitPolicy.isRetryable(e)) memoria.fallo("s", id, System.currentTimeMillis())
                disyuntor.failures++
                if (disyuntor.failures >= 10) {
                    // The remaining count excludes the failing item: with 50 ids and the tenth
                    // failure at index 9, 40 are reported.
                    cortarVuelta("series", disyuntor.failures, pendientes.size - index - 1)
                    return
                }
            }
            // Fixed spacing first, then the calculator's extra delay, computed after the failure
            // count was updated.
            delay(DELAY_BETWEEN_CALLS_MS)
            delay(disyuntor.computeDelay())
        }
    }

    /** Registra que la vuelta se corta tras demasiados fallos seguidos;
     *  lo pendiente queda para la siguiente vuelta. */
    private fun cortarVuelta(que: String, seguidos: Int, quedan: Int) {
        Log.w(
            TAG,
            "fichas de $que: $seguidos fallos seguidos — se corta la vuelta ($quedan pendientes para la siguiente)"
        )
        // Telemetry errors are swallowed so logging cannot end the pass.
        runCatching {
            Telemetry.logError("cacheador.freno", "tipo=$que;seguidos=$seguidos;quedan=$quedan")
        }
    }

    private suspend fun completarPeliculas(cuenta: Cuenta) {
        val pendientes = runCatching { dao.idsVodSinFicha() }.getOrDefault(emptyList())
            .filter { memoria.toca("p", it, System.currentTimeMillis()) }
        val disyuntor = BackoffCalculator()
        pendientes.forEachIndexed { index, videoId ->
            if (priorityJob?.isActive == true) return
            awaitPlaybackIdle()
            TunnelMonitor.refresh()
            ConcurrencyGate.awaitDefault()
            _status.value = _status.value.copy(label = "películas", current = index + 1, total = pendientes.size)
            // cacheVodDetail swallows its own errors, so a failure is detected only by fallos
            // growing across the call.
            val fallosRonda = cuenta.fallos
            esperarTurno()
            cacheVodDetail(videoId, cuenta)
            // Fallos seguidos: sube si esta ficha falló, vuelve a cero si salió bien.
            if (cuenta.fallos > fallosRonda) disyuntor.failures++ else disyuntor.failures = 0
            // Remaining is computed the same way as for series: 50 ids with the limit hit at index
            // 9 leaves 40.
            if (disyuntor.failures >= 10) {
                cortarVuelta("películas", disyuntor.failures, pendientes.size - index - 1)
                return
            }
            delay(DELAY_BETWEEN_CALLS_MS)
            delay(disyuntor.computeDelay())
        }
    }

    /** Espera mientras haya reproducción activa, comprobándolo cada [PLAYBACK_RECHECK_MS]. */
    private suspend fun awaitPlaybackIdle() {
        // Polls the flow's current value every five seconds; when playback is idle it returns at
        // once.
        while (playbackActivityStore.publicFlow.value) {
            delay(PLAYBACK_RECHECK_MS)
        }
    }

    /** Espera el turno del proveedor y deja al menos un segundo desde la
     *  petición anterior. */
    private suspend fun esperarTurno() {
        // The provider throttle delay comes first; the one-second spacing is then measured from
        // the previous request.
        delay(ProviderThrottle.nextDelay(ThrottleConfig.apiThrottle))
        val ultima = ultimaPeticionMs
        val ahora = System.currentTimeMillis()
        // Example: last at 10,000 and now 10,300 gives 700 ms, while a 1,500 ms gap gives 0. A
        // first call, or a clock that moved backwards, also gives 0.
        val espera = if (ultima > 0L && ahora >= ultima) (1000L - (ahora - ultima)).coerceAtLeast(0L) else 0L
        delay(espera)
        // Stamped after both waits, so the next spacing counts from when this request was let
        // through.
        ultimaPeticionMs = System.currentTimeMillis()
    }

    private suspend fun cacheVodDetail(vodId: Int, cuenta: Cuenta) {
        try {
            val fichaServer = upstreamRepository.getVodInfo(vodId)
            // With no local row it returns without counting anything, so completarPeliculas sees
            // no new failure and resets its streak.
            val local = dao.getVod(vodId) ?: return
            if (ReescrituraDeFichas.cambiaElGenero(local.genre, fichaServer.info?.genre)) {
                cuenta.generosCambiados++
            }
            // 'local' solo salva si el servidor omitió el campo en esta ficha.
            val actualizado: VodCacheEntity = local.copy(
                genre = fichaServer.info?.genre ?: local.genre,
                plot = fichaServer.info?.plot ?: local.plot,
                cast = fichaServer.info?.cast ?: local.cast,
                director = fichaServer.info?.director ?: local.director,
                releaseDate = fichaServer.info?.releaseDate ?: local.releaseDate,
                durationSecs = fichaServer.info?.durationSecs ?: local.durationSecs,
                duration = fichaServer.info?.duration ?: local.duration,
                rating = fichaServer.info?.rating ?: local.rating,
                backdropUrl = fichaServer.info?.backdropPath?.firstOrNull() ?: local.backdropUrl,
                movieImage = fichaServer.info?.movieImage ?: local.movieImage,
                tmdbId = fichaServer.info?.tmdbId ?: local.tmdbId,
                detailCached = true,
                cachedAt = System.currentTimeMillis(),
            )
            // The merged row is written with detailCached set, marking the detail as fetched.
            dao.insertVod(arrayOf(actualizado))
            cuenta.peliculas++
            memoria.bien("p", vodId)
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not counted as a failure.
            throw e
        } catch (e: Exception) {
            cuenta.fallos++
            if (RateLimitPolicy.isRetryable(e)) memoria.fallo("p", vodId, System.currentTimeMillis())
        }
    }

    /** Contadores de una vuelta del cacheador. */
    class Cuenta {
        /**
         * Mutated only by the coroutine that created it, and read by cerrarVuelta after that
         * coroutine's loops end.
         */
        var peliculas = 0
        var series = 0
        var fallos = 0
        var generosCambiados = 0
    }

    /** Registra el resumen de la vuelta ([ms] es su duración) y, si cambió
     *  algún género, vuelve a clasificar el catálogo. */
    private fun cerrarVuelta(cuenta: Cuenta, ms: Long) {
        // Rows skipped for a missing local record are not counted. A round with nothing attempted
        // produces no log, telemetry or reclassification.
        val algoDone = cuenta.peliculas + cuenta.series + cuenta.fallos
        if (algoDone == 0) return
        Log.w(TAG,
            "Fichas completadas: ${cuenta.series} series y ${cuenta.peliculas} películas en $ms ms " +
                "(fallos ${cuenta.fallos}, géneros nuevos ${cuenta.generosCambiados})")
        runCatching {
            Telemetry.logTiming(
                    ms, cuenta.series + cuenta.peliculas, "cacheador",
                    "ser=${cuenta.series},pel=${cuenta.peliculas},fallos=${cuenta.fallos}"
            )
        }
        // Launched on the scope rather than in the finishing job, so it runs after that job
        // completes and is not cancelled with it. Its errors are swallowed.
        if (cuenta.generosCambiados > 0) {
            scope.launch {
                runCatching { clasificacion.alDia("cacheador") }
            }
        }
    }

    companion object {
        private const val TAG = "ETV_CACHEADOR"
        /**
         * Fixed gap between background requests, added to the throttle and backoff waits.
         */
        private const val DELAY_BETWEEN_CALLS_MS = 400L
        /**
         * The only pacing in the priority loop, which skips esperarTurno.
         */
        private const val PRIORITY_DELAY_MS = 30L
        private const val PLAYBACK_RECHECK_MS = 5_000L
    }
}
