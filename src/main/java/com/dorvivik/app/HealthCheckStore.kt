/*
 * Defines a preferences DataStore on Context, two long keys for it, and a WorkRequest builder
 * extension that sets an initial delay in milliseconds; with limit 1000, a value of 1500 sets a
 * 1500 ms delay, while 1000 leaves the builder unchanged.
 */
package com.dorvivik.app

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.concurrent.TimeUnit
import androidx.work.WorkRequest

/**
 * The delegate keeps one store per process for this file name.
 */
val Context.healthCheckDataStore: DataStore<Preferences> by preferencesDataStore(name = "etv_health_check")

internal val LAST_RUN_KEY = longPreferencesKey("last_run_ms")

internal val LAST_INSTALLED_VC_KEY = longPreferencesKey("last_installed_vc")

// Solo aplica el valor cuando supera el límite; si no, deja el builder como está.
fun <B : WorkRequest.Builder<B, *>> B.applyTimeoutIfExceeded(
    value: Long,
    limit: Long
) = if (value > limit) setInitialDelay(value, TimeUnit.MILLISECONDS) else this
