package com.dorvivik.core.network.cache

import android.util.Log
import androidx.room.InvalidationTracker
import app.classification.MarkUtils
import app.classification.MarksState
import app.classification.PlaybackProgress
import app.classification.SavedItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Marcas: qué guardaste en "Seguir viendo" (continue_list), el progreso y lo completado
 * en watch_history, lo oculto y las novedades de series.
 *
 * Lee de las tablas vía el InvalidationTracker de Room: cualquier escritura en
 * esas tablas dispara un refresco.
 */
@Singleton
class MarcasDelCatalogo @Inject internal constructor(
    baseDeDatos: UserDataDatabase,
    private val continueListDao: ContinueListDao,
    private val watchHistoryDao: WatchHistoryDao,
    /**
     * Novedades por serie que se publican en el estado de marcas.
     */
    novedades: SeriesConNovedades,
) {
    private val _estado = MutableStateFlow(MarksState())
    // Interfaz pública solo de LECTURA: nadie afuera puede sembrar marcas.
    val estado: StateFlow<MarksState> = _estado.asStateFlow()

    /**
     * SupervisorJob: a failing collector does not cancel the reload consumer or the other
     * collectors.
     */
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Evento de "las tablas cambiaron". CONFLATED: ráfagas de escrituras se
    // aplanan a una sola lectura.
    private val pendiente = Channel<Unit>(Channel.CONFLATED)

    init {
        val rastreador = baseDeDatos.invalidationTracker
        rastreador.addObserver(object : InvalidationTracker.Observer(TABLA_LISTA, TABLA_HISTORIAL) {
            // On a CONFLATED channel trySend never blocks or fails while the channel is open.
            // Repeated invalidations collapse into one pending event.
            override fun onInvalidated(tables: Set<String>) { pendiente.trySend(Unit) }
        })
        // Consumidor ÚNICO: lee y publica en orden, una sola vez por lote.
        ambito.launch {
            // The delay runs after each reload. Invalidations during the pause merge into a single
            // event, so at most one reload follows each pause.
            for (evento in pendiente) {
                recargar()
                // Antirrebote: absorbe la ráfaga de escrituras y se recarga UNA vez por ráfaga.
                delay(PAUSA_MS)
            }
        }
        // Series con novedades: reemplazan las del estado.
        ambito.launch {
            // Each collector changes only its own field via update, so it cannot overwrite a
            // concurrent reload.
            novedades.nuevas.collect { p ->
                _estado.update { it.copyWith(newSeries = p) }
            }
        }
        // Cambios ya vistos: reemplazan los del estado.
        ambito.launch {
            novedades.cambiosVistos.collect { p ->
                _estado.update { it.copyWith(seenChanges = p.mapKeys { (id, _) -> id.toString() }) }
            }
        }
        // Marca de tiempo desde la que se cuentan los cambios.
        ambito.launch {
            novedades.cambiosDesde.collect { p ->
                _estado.update { it.copyWith(changesSince = p) }
            }
        }
        // Initial load, so marks appear without waiting for a first write to either table.
        pendiente.trySend(Unit)
    }

    private suspend fun recargar() {
        try {
        val tipos = listOf("vod", "series")
        val progreso = tipos.flatMap { watchHistoryDao.getUnfinished(it) }.map {
            PlaybackProgress(
                contentId = it.contentId,
                contentType = it.contentType,
                positionMs = it.positionMs,
                durationMs = it.durationMs,
                completed = it.completed,
                lastWatchedAt = it.lastWatchedAt,
                episodeId = it.episodeId,
                seasonNumber = it.seasonNumber,
                episodeNumber = it.episodeNumber,
            )
        }
        // Rows whose contentId is not an integer are dropped.
        val guardados = tipos.flatMap { t ->
            continueListDao.getSaved(t).mapNotNull { fila ->
                fila.contentId.toIntOrNull()?.let { SavedItem(it, fila.updatedAt, fila.contentType) }
            }
        }
        // Hidden ids that are not integers are skipped, like saved rows.
        val ocultas = tipos.flatMap { t ->
            continueListDao.getHiddenIds(t).mapNotNull { id ->
                id.toIntOrNull()?.let { MarkUtils.buildKey(it, t) }
            }
        }.toSet()
        val completadas = tipos.flatMap { t ->
            watchHistoryDao.getCompletedContentIds(t).map { MarkUtils.buildKey(it, t) }
        }.toSet()

        // Mergeo ATÓMICO: conserva las novedades vigentes del estado.
        _estado.update { actual ->
            MarkUtils.buildState(
                history = progreso,
                saved = guardados,
                hidden = ocultas,
                seen = completadas,
                newSeries = actual.newSeries,
                seenChanges = actual.seenChanges,
                changesSince = actual.changesSince,
            )
        }
        } catch (c: CancellationException) {
            // Cancellation must propagate, or the catch below would swallow it and the consumer
            // loop would keep running after the scope is cancelled.
            throw c
        } catch (e: Exception) {
            // On failure the last published state stays as it is. The next table invalidation
            // tries again. Only the exception class name is logged.
            Log.w(TAG, "marcas: no se pudieron leer: ${e.javaClass.simpleName}")
        }
    }

    companion object {
        private const val TAG = "ETV_MARCAS"
        const val TABLA_LISTA = "continue_list"
        const val TABLA_HISTORIAL = "watch_history"
        /** Antirrebote entre recargas consecutivas. */
        const val PAUSA_MS = 300L
    }
}
