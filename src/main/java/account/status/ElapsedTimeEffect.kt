/*
 * Measures how long `active` stays true and sends that span to telemetry when it turns false. The
 * start time and event name live in remembered state, so they survive restarts of the effect.
 */
package account.status

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.telemetry.Telemetry

/**
 * Mide con elapsedRealtime (ms) cuánto tiempo estuvo activo [eventName] y lo registra al desactivarse.
 */
@Composable
fun ElapsedTimeEffect(active: Boolean, eventName: String) {
    var
        t0 by remember {
        mutableStateOf(0L)
    }
    var evento by remember {
        mutableStateOf("")
    }
    LaunchedEffect(active, eventName) {
        if (active) {
            t0 = SystemClock.elapsedRealtime()
            evento = eventName
        } else if (t0 > 0) {
            // The logged name is the one saved at start. For example, a start at 10,000 ms and a
            // stop at 12,500 ms logs 2,500. The `t0 > 0` check skips the first run when `active`
            // starts out false. Exceptions thrown by the logging call are caught and dropped.
            val durMs = SystemClock.elapsedRealtime() - t0
            t0 = 0L
            runCatching {
                Telemetry.logPhaseTime(evento, durMs)
            }
        }
    }
}
