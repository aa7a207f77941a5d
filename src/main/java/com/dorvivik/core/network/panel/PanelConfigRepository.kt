package com.dorvivik.core.network.panel

import android.content.Context
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

const val MSG_ACCESO_CAMBIADO_TITULO = "Tu código ha sido revocado"

const val MSG_ACCESO_CAMBIADO_CUERPO =
    "Activa este dispositivo con un código nuevo. Si tienes la aplicación en otro dispositivo, " +
        "pídelo desde el principal (Multi-Dispositivos); si no, a tu administrador."

const val MSG_ACCESO_CAMBIADO = MSG_ACCESO_CAMBIADO_TITULO + ". " + MSG_ACCESO_CAMBIADO_CUERPO

/**
 * TAG is file-private, so triggerWarmConfig repeats the same tag as a literal.
 */
private const val TAG = "ETV_SELFHEAL"

// Almacén dedicado del estado de salud del panel (DataStore<Preferences>):
// contadores de fallos + marca de última resolución.
internal val Context.panelHealthStore by preferencesDataStore(name = "panel_health")

// Claves del store de salud del panel.
internal val KEY_HARD_FAILURES = intPreferencesKey("panel_hard_failures")
internal val KEY_AUTH_FAILURES = intPreferencesKey("panel_auth_failures")
/**
 * This key is internal, unlike the failure keys, because markResolveNow in another file writes it.
 */
internal val KEY_LAST_RESOLVE_MS = longPreferencesKey("panel_last_resolve_ms")
