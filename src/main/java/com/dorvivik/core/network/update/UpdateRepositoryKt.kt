/*
 * Declares the preferences DataStore that persists update state, the keys for the cached manifest
 * and the pending APK, and a byte cap for the manifest.
 */
@file:JvmName("UpdateRepositoryKt")

package com.dorvivik.core.network.update

import android.content.Context
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

private const val TAG = "ETV_UPDATE"
// Estado persistido de actualizaciones: manifiesto en caché y APK pendiente.

internal val Context.updateStateDataStore by preferencesDataStore(name = "etv_update_state")
/**
 * The manifest is kept as a raw JSON string, not as typed fields.
 */
internal val KEY_CACHED_MANIFEST_JSON = stringPreferencesKey("cached_manifest_json")
internal val KEY_CACHED_AT_MS = longPreferencesKey("cached_at_ms")
/**
 * Version codes are stored as Int here, but computeUpdateState and shouldDiscardPendingApk take
 * Long, so stored values must be widened before they are passed.
 */
internal val KEY_LAST_NOTIFIED_VC = intPreferencesKey("last_notified_version_code")
internal val KEY_PENDING_APK_PATH = stringPreferencesKey("pending_apk_path")
internal val KEY_PENDING_APK_SHA256 = stringPreferencesKey("pending_apk_sha256")
internal val KEY_PENDING_APK_VC = intPreferencesKey("pending_apk_vc")
internal val KEY_PENDING_APK_TIMESTAMP = longPreferencesKey("pending_apk_ts")

/** Tope de bytes del manifiesto. */
private const val TOPE_DEL_MANIFIESTO = 256L * 1024L // 256 KB
