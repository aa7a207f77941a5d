/*
 * Refreshes weather data in the background under WorkManager. doWork first checks TunnelMonitor.
 * It then gets WeatherRepository from the Hilt singleton graph through WorkerEntryPoint and calls
 * refresh with the optional city, latitude and longitude overrides read from input data. A false
 * tunnel check or a failed refresh result asks WorkManager to retry. Any thrown error is logged
 * and reported as success, so that run is not rescheduled.
 */
package com.dorvivik.core.network.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dorvivik.core.network.weather.WeatherRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import tunnel.TunnelMonitor

private const val TAG = "ETV_WEATHER"

class WeatherRefreshWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        const val KEY_CITY_OVERRIDE = "city_override"
        const val KEY_LAT_OVERRIDE = "lat_override"
        const val KEY_LON_OVERRIDE = "lon_override"
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        fun weatherRepository(): WeatherRepository
    }

    override suspend fun doWork(): Result {
        // Returns retry without resolving the repository when the tunnel check reports false.
        if (!TunnelMonitor.checkTunnelNow()) return Result.retry()

        return try {
            val entryPoint = EntryPointAccessors.fromApplication(
                applicationContext,
                WorkerEntryPoint::class.java
            )

            val cityOverride = inputData.getString(KEY_CITY_OVERRIDE)
            // Input data holds no null doubles, so NaN as the default marks a missing key. An
            // absent lat_override becomes null and reaches refresh as null.
            val latNum = inputData.getDouble(KEY_LAT_OVERRIDE, Double.NaN).takeIf { !it.isNaN() }
            val lonNum = inputData.getDouble(KEY_LON_OVERRIDE, Double.NaN).takeIf { !it.isNaN() }

            val result = entryPoint.weatherRepository().refresh(
                cityOverride,
                latNum,
                lonNum
            )

            result.fold(
                onSuccess = { Result.success() },
                onFailure = { err ->
                    Log.w(TAG, "Worker fail: ${err.message}")
                    Result.retry()
                }
            )
        } catch (e: Throwable) {
            Log.e(TAG, "Worker error", e)
            Result.success()
        }
    }
}
