package com.dorvivik.core.network.cache

import app.searchhistory.AdultContentFilter
import javax.inject.Inject
import javax.inject.Singleton

// Tamaño del lote de cada pasada.
private const val LOTE = 1000

private const val TAG = "EtvNormalizacion"

/**
 * Normaliza las filas del caché que aún no tienen sus columnas normalizadas.
 * Cada pasada coge un lote, re-escribe solo esas filas y vuelve a consultar. Al no
 * quedar nada pendiente, el bucle acaba solo.
 */
@Singleton
class NormalizacionPendiente @Inject constructor(
  private val dao: CatalogCacheDao
) {

  /** Cuántas filas quedan por normalizar. */
  suspend fun cuantasQuedan(): Int =
    dao.contarVodSinNormalizar() +
      dao.contarSeriesSinNormalizar() +
      dao.contarCanalesSinNormalizar()

  /** Procesa todo lo pendiente hasta que no quede nada. Devuelve las filas normalizadas. */
  suspend fun ejecutar(): Int = normalizarVod() + normalizarSeries() + normalizarCanales()

  private suspend fun normalizarVod(): Int {
    var total = 0
    // Each pass re-queries instead of paging by offset, so escribirNormVod must remove its row
    // from vodSinNormalizar; a row that stays pending returns in every batch and the loop never
    // ends.
    while (true) {
      val lote = dao.vodSinNormalizar(LOTE)
      if (lote.isEmpty()) break
      for (v in lote) {
        dao.escribirNormVod(
          v.id,
          AdultContentFilter.normalizeText(v.name),
          NormalizadorDeCatalogo.norm(NormalizadorDeCatalogo.combinar(v.reparto, v.repartoTmdb)),
          NormalizadorDeCatalogo.norm(NormalizadorDeCatalogo.combinar(v.director, v.directorTmdb)),
          NormalizadorDeCatalogo.norm(v.genre)
        )
      }
      // Counts rows written, not rows changed. A batch smaller than LOTE still leads to one more
      // query, because only an empty batch stops the loop.
      total += lote.size
    }
    return total
  }

  private suspend fun normalizarSeries(): Int {
    var total = 0
    // Same stopping rule as VOD: escribirNormSeries must remove its row from seriesSinNormalizar.
    while (true) {
      val lote = dao.seriesSinNormalizar(LOTE)
      if (lote.isEmpty()) break
      for (s in lote) {
        dao.escribirNormSeries(
          s.id,
          AdultContentFilter.normalizeText(s.name),
          NormalizadorDeCatalogo.norm(NormalizadorDeCatalogo.combinar(s.reparto, s.repartoTmdb)),
          NormalizadorDeCatalogo.norm(NormalizadorDeCatalogo.combinar(s.director, s.directorTmdb)),
          NormalizadorDeCatalogo.norm(s.genre)
        )
      }
      total += lote.size
    }
    return total
  }

  private suspend fun normalizarCanales(): Int {
    var total = 0
    while (true) {
      val lote = dao.canalesSinNormalizar(LOTE)
      if (lote.isEmpty()) break
      for (c in lote) {
        dao.escribirNormCanal(c.id, AdultContentFilter.normalizeText(c.name))
      }
      total += lote.size
    }
    return total
  }
}
