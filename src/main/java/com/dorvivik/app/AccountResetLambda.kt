package com.dorvivik.app

import android.util.Log
import com.dorvivik.core.network.panel.devices.DevicesRepository

// Manda la salida del dispositivo y anota cómo terminó; si falla, lo anota sin resultado.
internal suspend fun AccountResetLambda(owner: AccountCleanupWorker, lista: DevicesRepository.Preparacion.Lista) {
    // Any exception from enviarSalida is swallowed. The outcome is only logged, never rethrown,
    // and a failure logs the fallback text.
    runCatching { owner.devicesRepository.enviarSalida(lista.peticion) }
        .getOrNull()
        .let { salida -> Log.w("ETV_ACCOUNT_RESET", "la baja terminó como: ${salida?.resultado ?: "sin poder saberlo"}") }
}
