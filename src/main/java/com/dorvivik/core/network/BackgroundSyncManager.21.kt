package com.dorvivik.core.network

import android.content.Context

import com.dorvivik.core.network.cache.CambioDeSerie
import com.dorvivik.core.network.cache.ComparacionEnContinuo
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.cache.VodListado
import javax.inject.Singleton

import app.classification.Copy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Sincroniza en segundo plano el catálogo del proveedor y lo compara contra
 * la caché local.
 */
@Singleton
class BackgroundSyncManager(private val context: Context) {

    @Volatile
    private var deFondo: Job? = null

    /**
     * Pase completo de sincronización, ejecutado en el dispatcher de IO.
     * Devuelve lo que devuelve [syncAllFueraDeLaPantalla].
     */
    suspend fun syncAll(getCredentials: (maxDownloaded: Long?) -> Pair<String, String>?): Boolean = withContext(Dispatchers.IO) { syncAllFueraDeLaPantalla(getCredentials) }

    /** Momento (ms) de la última comparación correcta guardado en
     *  preferencias; 0 si no hay o si falla la lectura. */
    fun ultimaComparacionOkMs(): Long = runCatching {
        // The same 0 stands for "never compared" and "read failed", so callers cannot tell them
        // apart.
        context.getSharedPreferences("etv_catalogo", Context.MODE_PRIVATE).getLong("comparacion_ultima_ms", 0L)
    }.getOrDefault(0L)

    companion object

    /** Cuenta las entradas leídas, cuántas traen género y cuántas veces
     *  aparece cada género. */
    class GeneroDeLaLista {
        var total: Int = 0
        var con: Int = 0
        val veces: HashMap<String, Int> = HashMap()

        /**
         * Every call counts toward total, even a null or blank genre, so total minus con is the
         * number of entries without a genre. Blank values never become keys in veces.
         */
        fun ver(genero: String?) {
            total++
            if (genero.isNullOrBlank()) return
            con++
            veces[genero] = (veces[genero] ?: 0) + 1
        }
    }

    class LecturaDePeliculas(
        val d: ComparacionEnContinuo.Diferencias<VodListado, VodCacheEntity>,
        val genero: GeneroDeLaLista,
        val invisibles: Int,
        val renombradas: List<Copy>,
    )

    class LecturaDeSeries(
        val d: ComparacionEnContinuo.Diferencias<CambioDeSerie, SeriesCacheEntity>,
        val genero: GeneroDeLaLista,
        val invisibles: Int,
    )

    /** Veredicto de comparar o no el catálogo, con el motivo y los minutos
     *  que forman el nombre del evento cuando la sincronización se omite
     *  (recortado a 64 caracteres). */
    data class DecisionDeComparar(
        val comparar: Boolean,
        val motivo: String,
        val minutos: Long,
    ) {
        /**
         * Truncation to 64 characters happens after formatting, so a long motivo can cut off the
         * minutes suffix; motivo "red" with 5 minutes gives "sync:omitida:red:5min".
         */
        val nombreDelEvento: String
            get() = "sync:omitida:$motivo:${minutos}min".take(64)
    }

    enum class InicioDelCatalogo { COMPARADO, CON_LO_GUARDADO, MAL }

    /**
     * Resultado del inicio del catálogo. Las mutables son @Volatile porque
     * se leen y escriben desde hilos distintos.
     */
    class ResultadoDelInicio(val deFondo: Boolean = false) {
        /**
         * Taken once when the result is built, so it marks the start of this run and not of any
         * later retry.
         */
        val empezoMs: Long = System.currentTimeMillis()
        @Volatile var bien = false
        @Volatile var ultimoBien: Boolean? = null
        @Volatile var reintentos = 0
    }
}
