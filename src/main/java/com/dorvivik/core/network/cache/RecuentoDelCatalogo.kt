package com.dorvivik.core.network.cache

import android.content.Context
import android.util.Log
import com.dorvivik.core.network.BackgroundSyncManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.layout.StartupStep
import app.layout.StartupTracker
import app.classification.Gate

/**
 * Cuenta los canales, películas y series que muestra el Inicio. Las cifras de la librería se guardan por generación
 * y, en las preferencias, por la marca del diario.
 */
@Singleton
class RecuentoDelCatalogo @Inject constructor(
    private val dao: CatalogCacheDao,
    private val sync: BackgroundSyncManager,
    @ApplicationContext private val context: Context,
) {

    private val cerrojo = Mutex()

    /** Generación en que se contó y las cifras de películas y series de esa cuenta. */
    private var contados: Triple<Long, Int?, Int?>? = null

    /** Títulos únicos de películas y series; nulo en la que aún tiene filas sin clasificar. */
    private suspend fun titulosUnicos(): Pair<Int?, Int?> {
        return cerrojo.withLock {
            val generacion = Gate.counterFlow.value
            // withLock is inline, so this return leaves titulosUnicos and releases the lock. The
            // memory copy serves only the Gate generation it was counted in.
            contados?.takeIf { it.first == generacion }?.let { return Pair(it.second, it.third) }
            val tope = dao.epocaDelDiario() ?: 0L
            val ultima = dao.ultimoDelDiario()
            // The journal mark joins epoch and last entry. For example, epoch 5 and last 42 give
            // "5:42", and a missing epoch counts as 0.
            val marca = "$tope:$ultima"
            // Stored counts are kept in memory only if the generation did not move during the
            // read. An older count never replaces a newer one.
            guardadas(marca)?.let { (pel, ser) ->
                if (Gate.counterFlow.value == generacion) contados = Triple(generacion, pel, ser)
                return pel to ser
            }
            // El paso del arranque se marca mientras se cuenta y se despeja al terminar, también si falla.
            val paso = StartupStep.INICIO_CIFRAS
            StartupTracker.setStep(paso)
            val (pel, ser) = try {
                // Any unclassified row leaves that figure null rather than a partial count.
                val pel = if (dao.contarVodSinClasificar() > 0) null else dao.titulosUnicosVod()
                val ser = if (dao.contarSeriesSinClasificar() > 0) null else dao.titulosUnicosSeries()
                pel to ser
            } finally {
                StartupTracker.resetIfCurrent(paso)
            }
            // The raw row counts only feed the log line.
            val crudoPel = dao.getVodCount(); val crudoSer = dao.getSeriesCount()
            Log.w("RecuentoDelCatalogo", "Cifras del Inicio: películas=${pel ?: "sin cifra"} (filas $crudoPel), series=${ser ?: "sin cifra"} (filas $crudoSer)")
            if (Gate.counterFlow.value == generacion) contados = Triple(generacion, pel, ser)
            // Solo se guarda una cuenta completa cuya marca del diario no cambió mientras se contaba.
            if (pel != null && ser != null &&
                "${dao.epocaDelDiario() ?: 0L}:${dao.ultimoDelDiario()}" == marca
            ) guardar(marca, pel, ser)
            pel to ser
        }
    }

    /** Lee el recuento guardado con esta marca del diario, o nulo si la marca cambió, falta una cifra o la lectura falla. */
    private fun guardadas(marca: String): Pair<Int, Int>? = runCatching {
        val p = prefs()
        // A missing key reads as -1, so a stored count must be zero or more to be used.
        if (p.getString(K_MARCA, null) != marca) return null
        val pel = p.getInt(K_PELICULAS, -1)
        val ser = p.getInt(K_SERIES, -1)
        if (pel < 0 || ser < 0) null else pel to ser
    }.getOrNull()

    private fun guardar(marca: String, pel: Int, ser: Int) {
        runCatching {
            // A failed write is ignored, and the next call simply counts again.
            prefs().edit().putString(K_MARCA, marca).putInt(K_PELICULAS, pel).putInt(K_SERIES, ser).apply()
        }
    }

    private fun prefs() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    suspend fun cifras(ahoraMs: Long = System.currentTimeMillis()): Cifras {
        // Una cifra vale si es positiva, no está apagada y su fuente terminó bien hace como mucho una hora.
        fun cifraFresca(valor: Int?, cuando: Long, apagada: Boolean = false): Int? =
            valor?.takeIf {
                // The window is one hour inclusive. With source time 1_000 the figure holds
                // through 3_601_000, and a future timestamp is rejected.
                it > 0 && !apagada && cuando > 0L && ahoraMs >= cuando && ahoraMs - cuando <= 3_600_000L
            }

        val comparando = sync.comparandoVod.value
        val pedida = sync.hayComparacionPedida()
        val ultimaOk = sync.ultimaComparacionOkMs()
        val canalesFrescosMs = sync.canalesExactosMs()
        val canales = cifraFresca(dao.getLiveStreamCount(), canalesFrescosMs)
        // Passing 1 tests only whether the comparison is fresh. If it is stale or running, the
        // library is not counted at all.
        val (peliculas, series) =
            if (cifraFresca(1, ultimaOk, comparando || pedida) == null) null to null else titulosUnicos()
        // Si el estado de la comparación cambió mientras se contaba, las cifras de la librería no valen.
        val sinCambios = sync.comparandoVod.value == comparando &&
            sync.hayComparacionPedida() == pedida && sync.ultimaComparacionOkMs() == ultimaOk
        // Películas y series valen por separado: una cifra nula no anula la otra.
        val pel = if (sinCambios) cifraFresca(peliculas, ultimaOk, comparando || pedida) else null
        val ser = if (sinCambios) cifraFresca(series, ultimaOk, comparando || pedida) else null

        // caducaEn is the earliest expiry among the figures shown, and it is null when none is
        // valid.
        val expiraciones = buildList {
            if (canales != null) add(canalesFrescosMs + 3_600_000L)
            if (pel != null || ser != null) add(ultimaOk + 3_600_000L)
        }
        return Cifras(
            canales = canales,
            peliculas = pel,
            series = ser,
            caducaEn = expiraciones.minOrNull(),
        )
    }

    data class Cifras(
        val canales:   Int?,
        val peliculas: Int?,
        val series:    Int?,
        /** Primera hora en que alguna cifra sale de vigencia. */
        val caducaEn:  Long?,
    )

    private companion object {
        const val TAG = "RecuentoDelCatalogo"
        const val PREFS = "etv_cifras_del_inicio"
        const val K_MARCA = "diario"
        const val K_PELICULAS = "peliculas"
        const val K_SERIES = "series"
    }
}
