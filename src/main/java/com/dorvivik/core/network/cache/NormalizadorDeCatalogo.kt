package com.dorvivik.core.network.cache

import app.classification.TitleMatcher
import app.searchhistory.AdultContentFilter

/** Rellena las columnas normalizadas de las entidades del catálogo. */
object NormalizadorDeCatalogo {
    /**
     * Maps one to one, keeping the list's order and size.
     */
    fun conNormalizadosVod(contenidos: List<VodCacheEntity>): List<VodCacheEntity> = contenidos.map { conNormalizados(it) }

    fun conNormalizados(entity: VodCacheEntity): VodCacheEntity {
        val normalName = AdultContentFilter.normalizeText(entity.name)

        // claveTitulo is recomputed only when the row already has one. A null key stays null, and
        // anioNombre then keeps its stored value.
        return entity.copy(
            nameNorm = normalName,
            // Créditos del proveedor combinados con los de TMDB.
            castNorm = norm(combinar(entity.cast, entity.tmdbCast)),
            directorNorm = norm(combinar(entity.director, entity.tmdbDirector)),
            genreNorm = norm(entity.genre),
            claveTitulo = if (entity.claveTitulo != null) TitleMatcher.normalize(entity.name) else null,
            anioNombre = if (entity.claveTitulo != null) TitleMatcher.parseYear(entity.name) else entity.anioNombre
        )
    }

    fun conNormalizadosSeries(contenidos: List<SeriesCacheEntity>): List<SeriesCacheEntity> =
        contenidos.map { conNormalizados(it) }

    fun conNormalizados(entity: SeriesCacheEntity): SeriesCacheEntity {
        val normalName = AdultContentFilter.normalizeText(entity.name)

        // Same title-key rule as VOD.
        return entity.copy(
            nameNorm = normalName,
            // Créditos del proveedor combinados con los de TMDB (igual que en VOD).
            castNorm = norm(combinar(entity.cast, entity.tmdbCast)),
            directorNorm = norm(combinar(entity.director, entity.tmdbDirector)),
            genreNorm = norm(entity.genre),
            claveTitulo = if (entity.claveTitulo != null) TitleMatcher.normalize(entity.name) else null,
            anioNombre = if (entity.claveTitulo != null) TitleMatcher.parseYear(entity.name) else entity.anioNombre
        )
    }

    fun conNormalizadosLive(contenidos: List<LiveStreamEntity>): List<LiveStreamEntity> =
        contenidos.map { conNormalizados(it) }

    /**
     * Only nameNorm changes; every other field is copied as is.
     */
    fun conNormalizados(entity: LiveStreamEntity): LiveStreamEntity {
        // Los canales solo normalizan el nombre.
        return entity.copy(
            nameNorm = AdultContentFilter.normalizeText(entity.name)
        )
    }

    /** Combina los créditos del proveedor con los de TMDB: si solo hay unos se usan esos, si hay ambos se
     * unen con " | " y si no hay ninguno devuelve null.
     */
    fun combinar(
        delProveedor: String?,
        deTmdb: String?
    ): String? =
        when {
            // Blank counts as missing. "  " and "Ana" give "Ana", "Ana" and "Luis" give "Ana |
            // Luis", and two blanks give null, never " | ".
            delProveedor.isNullOrBlank() && deTmdb.isNullOrBlank() -> null
            delProveedor.isNullOrBlank() -> deTmdb
            deTmdb.isNullOrBlank() -> delProveedor
            else -> "$delProveedor | $deTmdb"
        }

    /**
     * Blank input returns null without calling normalizeText.
     */
    fun norm(valor: String?): String? = if (valor.isNullOrBlank()) null else AdultContentFilter.normalizeText(valor)
}
