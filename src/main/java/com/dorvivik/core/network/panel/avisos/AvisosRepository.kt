package com.dorvivik.core.network.panel.avisos

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Etiqueta de log de los avisos.
 */
private const val TAG = "ETV_AVISOS"

/**
 * DataStore de los avisos al proveedor.
 */
internal val Context.avisosStore by preferencesDataStore(name = "avisos_al_proveedor")

/**
 * These key names are persisted, so renaming one orphans stored data. Both values are JSON
 * strings.
 */
internal val KEY_CONFIG = stringPreferencesKey("config_json")
internal val KEY_COLA = stringPreferencesKey("cola_json")
/**
 * (contenidoClave) ya avisados, con el día (dedupe persistente de cortes).
 */
internal val KEY_CORTES_AVISADOS = stringPreferencesKey("cortes_avisados")
