package com.dorvivik.core.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.classification.Attempt
import app.classification.CompletionState
import app.classification.RefreshPolicy
import app.classification.SyncManager
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.Recuento
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import app.telemetry.Telemetry

/**
 * Mantiene al día el catálogo guardado en la caché local frente al receptor.
 */
@Singleton
class BackgroundSyncManager @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    private val dao: CatalogCacheDao,
    @ApplicationContext private val context: Context
) {
    /**
     * Credenciales con las que hay sesión abierta en este proceso. [conSesion] las usa para
     * rearmar la sesión cuando una petición cae porque se perdió.
     */
    private var credencialesDeEstaSesion: UpstreamCredentials? = null

    /** La comparación del arranque en curso, si la hay. */
    @Volatile private var laDelInicio: ResultadoDelInicio? = null

    /**
     * Durante la comparación del inicio repite [bloque] mientras dé un resultado negativo:
     * un intento si es de fondo, tres si no, con espera entre intentos.
     */
    private suspend fun conIntentos(bloque: () -> Int): Int {
        // Outside a startup comparison the block runs once and its result is returned as is, with
        // no retry.
        val r = laDelInicio ?: return bloque()
        // A background startup gets a single attempt. A foreground one gets up to three, with a
        // backoff wait before the second and third.
        val intentos = if (r.deFondo) 1 else 3
        var resultado = -1
        for (intento in 1..intentos) {
            if (intento > 1) {
                r.reintentos++
                Log.w("BackgroundSync", "Comparación del inicio: el apartado falló, intento $intento")
                delay(SyncManager.backoffMillis(intento))
            }
            resultado = bloque()
            // This reflects only the latest attempt, so a later success overwrites an earlier
            // failure.
            r.ultimoBien = resultado >= 0
            if (resultado >= 0) break
        }
        return resultado
    }

    /**
     * Ejecuta [bloque]; si cae con una IllegalStateException y hay credenciales de esta sesión,
     * rearma la sesión y lo repite una vez. Sin credenciales se relanza el error.
     */
    private suspend fun <T> conSesion(que: String, bloque: suspend () -> T): T =
        try {
            bloque()
        } catch (e: IllegalStateException) {
            val c = credencialesDeEstaSesion ?: throw e
            Log.w("BackgroundSync", "sesión perdida en '$que' → se rearma y se reintenta una vez")
            Telemetry.logError("sync.sesion.rearmada", que)
            upstreamRepository.ensureSession(c)
            // The retry is not guarded. A second IllegalStateException, or any other exception
            // type, propagates to the caller.
            bloque()
        }

    /**
     * Mide la duración de [bloque] como la fase [fase] y anota si dio fallo (negativo),
     * vacío (cero) u ok.
     */
    private suspend fun cronometrar(fase: String, bloque: () -> Int): Int {
        Telemetry.startPhase(fase)
        val t0 = System.currentTimeMillis()
        val (n, estado) = try {
            bloque().let { n ->
                val e = if (n < 0) "fallo" else if (n == 0) "vacio" else "ok"
                n to e
            }
        } catch (t: Throwable) {
            // The phase is closed before rethrowing so every startPhase gets its endPhase. The
            // count is null because there is no result.
            Telemetry.endPhase(System.currentTimeMillis() - t0, null, fase, "fallo")
            throw t
        }
        // Negative results are reported with a null count. For example, -1 gives null and "fallo",
        // 0 gives 0 and "vacio", and 5 gives 5 and "ok".
        Telemetry.endPhase(System.currentTimeMillis() - t0, n.takeIf { it >= 0 }, fase, estado)
        return n
    }

    /**
     * Decide si vale comparar ahora el catálogo con el receptor, y por qué.
     */
    private suspend fun decidirSiComparar(ahora: Long): DecisionDeComparar {
        // Hay una comparación del inicio en marcha: se compara sin mirar nada más.
        if (laDelInicio != null) return DecisionDeComparar(true, "inicio", 0L)
        // The order matters: a running startup comparison wins over both the done and cancelled
        // checks.
        if (SyncManager.isSyncDone()) return DecisionDeComparar(false, "ya_al_iniciar", 0L)
        if (SyncManager.isCancelled && SyncManager.completionState.value != CompletionState.HECHA)
            return DecisionDeComparar(false, "de_fondo", 0L)
        return try {
            val sp = context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE)
            val ultima = sp.getLong("comparacion_ultima_ms", 0L)
            // Whole minutes, truncated: 150000 ms gives 2. With no stored time this counts from 0
            // ms. It goes negative if the clock moved back, which is clamped to 0 below.
            val stale = (ahora - ultima) / 60_000L
            val decision = RefreshPolicy.decide(
                ahora,
                ultima,
                instalacion(),
                sp.getLong("comparacion_instalacion", -1L),
                sp.getBoolean("comparacion_forzada", false),
                // Caché vacía: ni películas ni series guardadas.
                dao.getVodCount() == 0 && dao.getSeriesCount() == 0,
                sp.getLong(KEY_INTENTO_MS, 0L),
                sp.getInt(KEY_FALLOS_SEGUIDOS, 0),
                actualizacionEnCurso(ahora),
            )
            DecisionDeComparar(decision.shouldCompare, decision.reason, stale.coerceAtLeast(0L))
        } catch (t: Exception) { DecisionDeComparar(true, "sin_datos", 0L) } // sin datos legibles: comparar
    }

    /**
     * Ejecuta [bloque] midiéndolo como la fase "bd_escritura" cuando hay algo que escribir;
     * con [cuantos] <= 0 lo ejecuta sin medir.
     */
    private suspend fun escribiendo(cuantos: Int, bloque: () -> Unit) {
        // With nothing to write, the block still runs but no phase is recorded.
        if (cuantos <= 0) { bloque(); return }
        Telemetry.startPhase("bd_escritura")
        val t0 = System.currentTimeMillis()
        try {
            bloque()
        } catch (t: Throwable) {
            Telemetry.endPhase(System.currentTimeMillis() - t0, cuantos, "bd_escritura", "fallo")
            throw t
        }
        Telemetry.endPhase(System.currentTimeMillis() - t0, cuantos, "bd_escritura", "ok")
    }

    /** Momento de la última instalación o actualización de la app; 0 si no se puede leer. */
    private fun instalacion(): Long = try {
        context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
    } catch (t: Throwable) { 0L }

    /** El último intento de comparación y los fallos seguidos guardados en disco. */
    private fun intentoEnDisco(sp: SharedPreferences) =
        Attempt(
            sp.getLong(KEY_INTENTO_MS, 0L),
            sp.getInt(KEY_FALLOS_SEGUIDOS, 0),
        )

    /**
     * Both decidirSiComparar and intentoEnDisco read these keys, so renaming one splits the stored
     * attempt state.
     */
    companion object {
        private const val KEY_INTENTO_MS = "comparacion_intento_ms"

        private const val KEY_FALLOS_SEGUIDOS = "comparacion_fallos_seguidos"

        /**
         * Cuenta los géneros de la lista (separados por '|') y los devuelve como "genero=n",
         * unidos por ';' y del más al menos frecuente.
         */
        private fun censarClasificacionUnaVezGeneros(lista: List<String>): String {
            // Blank pieces are dropped. If the pieces come out as A, B, A, the result is
            // "A=2;B=1". Ties keep first-seen order because the sort is stable.
            val partes = lista.flatMap { x8.n_2.r0(it, '|').split('|') }.filter { it.isNotBlank() }
            return partes
                .groupingBy { it }
                .eachCount()
                .entries
                .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value })
                .joinToString(";") { "${it.key}=${it.value}" }
        }

        /** Los recuentos por sección como "clave=n", unidos por ';'. */
        private fun censarClasificacionUnaVezSecciones(lista: List<Recuento>): String =
            lista.joinToString(";") { "${it.clave}=${it.n}" }
    }
}
