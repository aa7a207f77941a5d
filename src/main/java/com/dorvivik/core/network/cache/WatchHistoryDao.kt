package com.dorvivik.core.network.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WatchHistoryDao {
    /** Guarda (inserta o reemplaza) la posición actual de un título. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: WatchHistoryEntity)

    /**
     * "Continuar viendo": vistos que aún no han terminado, con posición > 0,
     * ordenados del más reciente.
     */
    @Query(
        "SELECT * FROM watchhistoryentity " +
            "WHERE completed = 0 AND positionMs > 0 ORDER BY lastWatchedAt DESC"
    )
    /**
     * Covers every content type, so a series can appear once for each unfinished episode row.
     */
    suspend fun getContinueWatching(): List<WatchHistoryEntity>

    /** Ids ya vistos de un tipo de contenido. */
    @Query(
        "SELECT contentId FROM watchhistoryentity " +
            "WHERE contentType = :contentType AND completed = 1"
    )
    /**
     * For 'episode' this returns the series contentId once per completed episode, so ids repeat.
     */
    suspend fun getCompletedContentIds(contentType: String): List<Int>

    /** Episodios ya vistos de una serie. */
    @Query(
        "SELECT episodeId FROM watchhistoryentity " +
            "WHERE contentId = :seriesId AND contentType = 'episode' AND completed = 1"
    )
    /**
     * Episode rows store the series id in contentId; episodeId tells the episodes apart.
     */
    suspend fun getCompletedEpisodeIds(seriesId: Int): List<Int>

    /**
     * Títulos sin terminar de un tipo, del más reciente; las series entran
     * aunque no tengan posición guardada.
     */
    @Query(
        "SELECT * FROM watchhistoryentity " +
            "WHERE contentType = :contentType AND completed = 0 " +
            "AND lastWatchedAt IS NOT NULL AND lastWatchedAt > 0 " +
            "AND (positionMs > 0 OR contentType = 'series') " +
            "ORDER BY lastWatchedAt DESC"
    )
    /**
     * Rows with lastWatchedAt 0 are left out. The 'series' exception applies only when contentType
     * is 'series'; for other types a zero position still excludes the row.
     */
    suspend fun getUnfinished(contentType: String): List<WatchHistoryEntity>

    /** Último episodio visto de una serie. */
    @Query(
        "SELECT * FROM watchhistoryentity " +
            "WHERE contentId = :seriesId AND contentType = 'episode' " +
            "ORDER BY lastWatchedAt DESC LIMIT 1"
    )
    /**
     * Includes completed episodes; returns null when the series has no episode rows.
     */
    suspend fun getLastWatchedEpisode(seriesId: Int): WatchHistoryEntity?

    /** Progreso de una película por su id. */
    @Query(
        "SELECT * FROM watchhistoryentity " +
            "WHERE contentId = :contentId AND contentType = 'vod' LIMIT 1"
    )
    suspend fun getVodProgress(contentId: Int): WatchHistoryEntity?

    /** Progreso de un episodio concreto. */
    @Query(
        "SELECT * FROM watchhistoryentity " +
            "WHERE contentId = :contentId AND episodeId = :episodeId AND contentType = 'episode' LIMIT 1"
    )
    suspend fun getEpisodeProgress(contentId: Int, episodeId: Int): WatchHistoryEntity?

    /** Progreso de todos los episodios guardados de una serie. */
    @Query(
        "SELECT * FROM watchhistoryentity " +
            "WHERE contentId = :seriesId AND contentType = 'episode'"
    )
    suspend fun getSeriesProgress(seriesId: Int): List<WatchHistoryEntity>

    /** Borra el progreso guardado de un título. */
    @Query("DELETE FROM watchhistoryentity WHERE contentId = :contentId AND contentType = :contentType")
    suspend fun borrarProgresoDe(contentId: Int, contentType: String)

    /** Todo el historial con fecha de visionado válida. */
    @Query("SELECT * FROM watchhistoryentity WHERE lastWatchedAt IS NOT NULL AND lastWatchedAt > 0")
    suspend fun getAll(): List<WatchHistoryEntity>

    /** "Vaciar historial": borra todo lo guardado. */
    @Query("DELETE FROM watchhistoryentity")
    suspend fun clearAll()

    /** Último momento visto; emite de nuevo con cada cambio del historial. */
    @Query("SELECT MAX(last_watched_at) FROM watch_history")
    fun observeChanges(): kotlinx.coroutines.flow.Flow<Long?>

    /** Número total de filas del historial. */
    @Query("SELECT COUNT(*) FROM watchhistoryentity")
    suspend fun countAll(): Int

    /** Ids guardados de un tipo de contenido. */
    @Query("SELECT contentId FROM watchhistoryentity WHERE contentType = :contentType")
    suspend fun idsDe(contentType: String): List<Int>

    /** Filas guardadas de un título. */
    @Query("SELECT * FROM watchhistoryentity WHERE contentId = :contentId AND contentType = :contentType")
    suspend fun deContenido(contentId: Int, contentType: String): List<WatchHistoryEntity>

    /**
     * Cambia el id de un título de [viejo] a [nuevo] sin chocar con la clave
     * compuesta: si ya hay fila con el id nuevo, la del viejo queda sin tocar.
     */
    @Query(
        "UPDATE OR IGNORE watchhistoryentity SET contentId = :nuevo " +
            "WHERE contentId = :viejo AND contentType = :contentType"
    )
    /**
     * Each row is checked on its own. For a series, every episode row shares contentId, so some
     * episodes can move while colliding ones stay under the old id.
     */
    suspend fun moverA(viejo: Int, nuevo: Int, contentType: String)

    /**
     * Cambia el episodeId de un episodio de una serie; si ya hay fila con el
     * id nuevo, la del viejo queda sin tocar.
     */
    @Query(
        "UPDATE OR IGNORE watchhistoryentity SET episodeId = :nuevo " +
            "WHERE contentId = :seriesId AND contentType = 'episode' AND episodeId = :viejo"
    )
    /**
     * Conflicts are decided on the full key, so only a row with the same series and the new
     * episodeId blocks the move.
     */
    suspend fun moverEpisodio(seriesId: Int, viejo: Int, nuevo: Int)
}
