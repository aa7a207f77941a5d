package com.dorvivik.feature.splash

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.panel.PanelConfigRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import app.devicekey.SecureStore
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import app.catalog.sync.AparatoResult
import app.catalog.sync.DestinoSplash
import app.catalog.sync.ResolveDestinationAction
import app.catalog.sync.SplashCheckLambda
import app.layout.DestinoPantalla
import app.layout.ReadStatus
import vpn.VpnRepository

/**
 * Resuelve el destino de la pantalla de Splash. Cada lectura tiene su propio
 * presupuesto y sus reintentos: una lectura que tarde demasiado o falle se
 * convierte en un dato que falta.
 */
@HiltViewModel
class SplashViewModel @Inject constructor(
    val vpnRepository: VpnRepository,
    val dao: CatalogCacheDao,
    val secureStore: SecureStore,
    val panelConfigRepository: PanelConfigRepository
) : ViewModel() {

    /**
     * Stays null until a resolution finishes. Each call to resolveDestination launches a new one.
     */
    val _destination = MutableStateFlow<DestinoSplash?>(null)
    val destination: StateFlow<DestinoSplash?> = _destination.asStateFlow()

    /**
     * A when expression with no else branch must cover every DestinoPantalla, so a new constant
     * will not compile until it is mapped here.
     */
    fun aDestinoDePantalla(destino: DestinoPantalla): DestinoSplash = when (destino) {
        DestinoPantalla.HOME -> DestinoSplash.Catalog
        DestinoPantalla.COMPLETAR_ACTIVACION -> DestinoSplash.CompleteActivation
        DestinoPantalla.CARGA_INICIAL -> DestinoSplash.InitialLoad
        DestinoPantalla.ACTIVACION -> DestinoSplash.Activation
    }

    /**
     * Lee el aparato: las tres lecturas corren una tras otra y cada una tiene
     * su propio presupuesto.
     */
    suspend fun leerElAparato(anotador: AparatoResult): ReadStatus {
        // The reads run one after another, so the worst case adds up: 7800 + 5150 + 5000 = 17950
        // ms.
        val codigo = leer("codigo", intentos = 3, timeoutMs = 2_500L, anotador = anotador, bloque = SplashCheckLambda(this, 0))
        val servicio = leer("servicio", intentos = 2, timeoutMs = 2_500L, anotador = anotador, bloque = SplashCheckLambda(this, 2))
        val datos = leer("datos", intentos = 1, timeoutMs = 5_000L, anotador = anotador, bloque = SplashCheckLambda(this, 1))
        return ReadStatus(codigo, servicio, datos)
    }

    /**
     * Una lectura con presupuesto y reintentos. Devuelve `null` si no pudo leer
     * en ninguno de los intentos; los agotamientos y fallos quedan anotados.
     */
    suspend fun leer(
        etiqueta: String,
        intentos: Int,
        timeoutMs: Long,
        anotador: AparatoResult,
        bloque: suspend () -> Boolean
    ): Boolean? {
        repeat(intentos) { indice ->
            try {
                // The first attempt that finishes returns straight out of leer, even when it
                // returns false. Null means no attempt answered, and zero intentos gives null
                // without running bloque.
                return withTimeout(timeoutMs) { bloque() }
            } catch (e: TimeoutCancellationException) {
                anotador.timedOut = true
                Log.w(
                    "ETV_SPLASH",
                    "lectura '$etiqueta' agotada (${timeoutMs}ms) [${indice + 1}/$intentos]"
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                anotador.failed = true
                Log.w("ETV_SPLASH", "lectura '$etiqueta' falló [${indice + 1}/$intentos]: ${e.message}")
            }
            // The pause comes only between attempts. The worst case for codigo is 3×2500 + 2×150 =
            // 7800 ms.
            if (indice + 1 < intentos) delay(150L)
        }
        return null
    }

    fun resolveDestination() {
        viewModelScope.launch { ResolveDestinationAction(this@SplashViewModel).run(this) }
    }
}
