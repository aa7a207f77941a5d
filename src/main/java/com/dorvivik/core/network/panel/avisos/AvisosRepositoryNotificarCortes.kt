package com.dorvivik.core.network.panel.avisos

import androidx.datastore.preferences.core.MutablePreferences
import sync.SyncUtils

/**
 * Registra un corte avisado. @tecnico Mismo día: prepende, deduplica y poda a 200;
 * otro día: empieza de cero.
 */
fun MutablePreferences.setCortesAvisados(avisados: String, dia: String, contenidoClave: String) {
    val (diaViejo, claves) = SyncUtils.parseAvisados(avisados)
    // A new day discards old keys. For example, same day with [a,b] and new c stores "dia|c,a,b".
    val base = if (diaViejo == dia) claves else emptyList()
    set(KEY_CORTES_AVISADOS, "$dia|${(listOf(contenidoClave) + base).distinct().take(200).joinToString(",")}")
}
