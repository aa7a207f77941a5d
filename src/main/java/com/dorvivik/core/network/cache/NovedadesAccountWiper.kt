package com.dorvivik.core.network.cache

import android.content.Context
import wipers.AccountWiper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Borra las series marcadas con "hay capítulos nuevos" al limpiar los datos de una cuenta.
 */
class NovedadesAccountWiper @Inject constructor(
  @param:ApplicationContext private val context: Context
) : AccountWiper {

  override val nombre = "series_con_novedades"

  override suspend fun wipe() {
    // apply() returns before the disk write finishes. Reads through these preferences see the
    // cleared state immediately.
    context.getSharedPreferences("etv_series_con_novedades", Context.MODE_PRIVATE)
      .edit().clear().apply()
  }
}
