package com.dorvivik.core.network

import android.util.Log
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.EpgProgrammeEntity
import com.dorvivik.core.network.cache.EpgProgrammeNuevaEntity
import guide.GuideRenewalPolicy
import guide.GuideReplaceMode
import guide.SettingsFlows
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.telemetry.Telemetry

/**
 * Guía de programación: se baja entera del proveedor, se interpreta en
 * streaming y se guarda por lotes en una tabla nueva, que solo sustituye a la
 * guía actual si vale.
 */
@Singleton
class EpgRepository @Inject constructor(
    private val dao: CatalogCacheDao,
    private val parser: EpgXmltvParser,
    private val upstreamRepository: UpstreamRepository,
) {

    /** Anota un evento en telemetría; un fallo al anotarlo se ignora. */
    private fun apuntar(evento: String) {
        // Event names longer than 64 characters are cut.
        runCatching { Telemetry.logAction(evento.take(64)) }
    }

    /**
     * Shared by renovarSiToca and fullSync so only one download runs at a time.
     */
    private val unaDescarga = Mutex()

    /**
     * Renueva la guía si hace falta. Devuelve true si no hacía falta o si la
     * descarga salió bien, false si falló y null si ya había otra descarga en
     * curso.
     */
    suspend fun renovarSiToca(): Boolean? = withContext(Dispatchers.IO) {
        val ahora = System.currentTimeMillis() / 1000
        // If the counts cannot be read, the guide is treated as out of date and a download is
        // attempted.
        val alDia = runCatching {
            !GuideRenewalPolicy.needsRenewal(dao.countFutureEpg(ahora), dao.ultimoFinDeLaGuia(), ahora)
        }.getOrElse { false }
        if (alDia) return@withContext true

        // Does not wait: a download already in progress makes this return null straight away.
        if (!unaDescarga.tryLock()) return@withContext null
        try { descargar { _, _ -> } } finally { unaDescarga.unlock() }
    }

    /** Escribe en el log cuántos programas hay guardados y qué horas cubren. */
    suspend fun medir(dao: CatalogCacheDao = this.dao): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val m = dao.medidaDeLaGuia()
            val ahora = System.currentTimeMillis() / 1000
            Log.w(
                "ETV_GUIA",
                ("En la base: " + m.programas + " programas · de %.1f h antes a %.1f h después · ~%d KB de texto").format(
                    (ahora - m.primerInicio) / 3600.0, (m.ultimoFin - ahora) / 3600.0, m.bytesDeTexto / 1024,
                ),
            )
        }
    }

    /** Programas de los canales dados entre dos instantes, agrupados por canal y ordenados por inicio. */
    suspend fun programasEntre(
        canales: Collection<String>,
        desde: Long,
        hasta: Long,
    ): Map<String, List<EpgProgrammeEntity>> = withContext(Dispatchers.IO) {
        // Blank and repeated ids are dropped; with none left, no query is made.
        val ids = canales.filterNot { it.isBlank() }.distinct()
        if (ids.isEmpty()) return@withContext emptyMap()
        // Se consulta por tandas de 500 canales; una tanda que falla no aporta programas.
        val programas = ids.chunked(500).flatMap { lote ->
            runCatching { dao.getProgramasEntre(lote, desde, hasta) }.getOrElse { emptyList() }
        }
        // Channels with no programmes in the range do not appear in the map.
        programas.groupBy { it.channelId }.mapValues { (_, lista) -> lista.sortedBy { it.startTimestamp } }
    }

    suspend fun fullSync(onProgress: (Float, String) -> Unit) {
        // Una sola descarga a la vez: si ya hay una en curso, se espera a que
        // acabe y no se baja otra.
        if (!unaDescarga.tryLock()) unaDescarga.withLock { }.also { return }
        try { descargar(onProgress) } finally { unaDescarga.unlock() }
    }

    /**
     * True only when the new guide replaced the old one.
     */
    private suspend fun descargar(onProgress: (Float, String) -> Unit): Boolean =
        withContext(Dispatchers.IO) {
        val inicio = System.currentTimeMillis()
        try {
            val credentials = upstreamRepository.currentCredentials
                ?: run {
                    // Sin sesión no se puede bajar nada: la guía vieja se conserva.
                    apuntar("guia:fallo:sin_sesion:vieja_conservada")
                    // Returns before the new table is touched, so both tables stay as they were.
                    return@withContext false
                }

            val api = upstreamRepository.requireApiDeLaGuia()
            onProgress(0f, "Descargando guía de programación...")

            // La guía nueva se construye en una tabla aparte, vacía al empezar.
            dao.vaciarGuiaNueva()
            var total = 0
            val respuesta = api.getFullEpg(credentials.username, credentials.password)
            onProgress(0.3f, "Procesando guía de programación...")
            respuesta.byteStream().use { cuerpo ->
                    parser.parseStreaming(
                        cuerpo,
                        onBatch = { lote ->
                            dao.insertEpgNuevaBulk(lote.map { p ->
                                EpgProgrammeNuevaEntity(
                                    channelId = p.channelId, title = p.title,
                                    description = p.description, category = p.category,
                                    startTimestamp = p.startTimestamp, endTimestamp = p.endTimestamp,
                                )
                            })
                            total += lote.size
                        },
                        onProgress = { recibidos ->
                            val s = (recibidos / 50000f).coerceAtMost(1f)
                            onProgress(
                                (0.3f + s * 0.7f).coerceAtMost(0.99f),
                                "Guardando guía... $recibidos programas",
                            )
                        },
                        onResumen = { pedidos, ufeNueva, ufeTotal ->
                            // Días que cubre lo que manda el proveedor.
                            val segundos = if (ufeTotal > ufeNueva && ufeNueva > 0) (ufeTotal - ufeNueva).toDouble() / 86400.0 else 0.0;
                            Log.w(
                                "ETV_GUIA",
                                String.format(
                                    "Descarga: el proveedor manda " + pedidos + " programas (%.1f días); se guardan " + total + "; %d ms",
                                    segundos,
                                    System.currentTimeMillis() - inicio,
                                ),
                            )
                        },
                    )
                }

            // Se decide si la guía nueva vale comparándola con la actual.
            val ahora = System.currentTimeMillis() / 1000
            val nuevaCandidata = dao.canalesConFuturoDeLaNueva(ahora)
            val nuevaCandidataProgs = dao.programasFuturosDeLaNueva(ahora)
            val queda = dao.canalesConFuturo(ahora)
            val modo =
                if (nuevaCandidataProgs > 0 && nuevaCandidata > 0) {
                    when {
                        // A new guide covering fewer than half the channels that now have future
                        // programmes is rejected. For example, with 200 current channels, 90 new
                        // ones gives 180 < 200 and is rejected, while 100 gives 200 and replaces.
                        // With no current channels, any non-empty new guide replaces.
                        queda > 0 && nuevaCandidata * 2 < queda ->
                            GuideReplaceMode.A_MEDIAS
                        else -> GuideReplaceMode.SUSTITUIR
                    }
                } else {
                    // Used when the new table has no future programmes or no channel with any;
                    // such a guide never replaces the current one.
                    GuideReplaceMode.VACIA
                }
            if (modo != GuideReplaceMode.SUSTITUIR) {
                // Rechazada: la vieja se queda y el borrador de la nueva se vacía.
                dao.vaciarGuiaNueva()
                Log.w("ETV_GUIA", "La guía nueva no vale ($modo, $total programas): se queda la vieja")
                apuntar(
                    "guia:rechazada:" +
                        modo.name.lowercase(Locale.ROOT) +
                        ":" + total + ":vieja_conservada",
                )
                return@withContext false
            }
            // Reached only in SUSTITUIR mode, after every check; the counter below therefore
            // counts real replacements only.
            dao.sustituirLaGuia()
            SettingsFlows.guideRenewalCount.update { it + 1 }

            medir()
            // Hours of guide still ahead after the swap, never negative; for example, a last end
            // 36 h from now gives 36h.
            val horasDeMala = (((dao.ultimoFinDeLaGuia() ?: ahora) - ahora) / 3600).coerceAtLeast(0L)
            val segundos = (System.currentTimeMillis() - inicio) / 1000
            apuntar(
                "guia:renovada:$total:${horasDeMala}h:${nuevaCandidata}c:${segundos}s",
            )
            onProgress(1f, "Guía completa: $total programas")
            true
        } catch (e: Exception) {
            // Ante cualquier fallo se descarta el borrador y la guía vieja se conserva.
            Log.e("EpgRepo", "Full EPG sync failed: ${e.message}")
            // Runs inside runCatching so a failed cleanup does not replace the false result with
            // another exception.
            runCatching { dao.vaciarGuiaNueva() }
            // The class name is cut to 28 characters, so the event is at most 11 + 28 + 17 = 56
            // characters and survives the 64-character cut in apuntar.
            apuntar("guia:fallo:${e.javaClass.simpleName.take(28)}:vieja_conservada")
            false
        }
    }
}
