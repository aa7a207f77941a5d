package com.dorvivik.core.network

import android.content.Context
import android.util.Log
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.DiarioDelCatalogo
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import app.layout.StartupStep
import app.layout.StartupTracker
import app.classification.SyncManager
import app.telemetry.Telemetry

// This excerpt shows part of BackgroundSyncManager: the full sync run that
// restores the session, walks the catalog phases in order, and then
// classifies, prunes and records the outcome. Members used here and declared elsewhere:
//   private fun apuntarComparacion(ahora: Long)
//   private fun instalacion(): Long
//   private fun dejarParaLaSiguiente(manager: BackgroundSyncManager, fallos: Ref.IntRef): Boolean
//   private suspend fun syncCategories(): Int
//   private suspend fun syncLiveStreams(): Int
//   private suspend fun syncSeries(): Int
//   private suspend fun syncVodStreams(): Int
//   private suspend fun throttle()
//   private suspend fun cederACine()
//   private suspend fun censarCatalogo(hayFallos: Boolean)
//   private suspend fun loDeDespues(startTime: Long, fallos: Int, extra: Boolean = false)
//   private suspend fun updateCatalogTotals()
//   class ResultadoDelInicio
@Singleton
class BackgroundSyncManager(
  private val upstreamRepository: UpstreamRepository,
  private val dao: CatalogCacheDao,
  private val clasificacion: ClasificacionDelCatalogo,
  private val context: Context,
) {

  @Volatile
  private var cambioQueClasifica: Boolean = false

  @Volatile
  private var categoriasCambiaron: Boolean = false

  private var credencialesDeEstaSesion: UpstreamCredentials? = null

  @Volatile
  private var deFondo: Job? = null

  @Volatile
  private var despuesPendiente: Boolean = false

  @Volatile
  private var laDelInicio: ResultadoDelInicio? = null

  private val _comparandoVod = MutableStateFlow(false)

  /**
   * Repite el apartado mientras falle, solo si hay una comparación del inicio en curso.
   */
  private suspend fun conReintentos(inicio: ResultadoDelInicio?, bloque: suspend () -> Int): Int {
    // Without a start comparison the block runs exactly once, and no retries or status are
    // recorded.
    if (inicio == null) return bloque()
    // A run started in the background gets one attempt; otherwise up to three, with a backoff
    // before attempts two and three.
    val intentosTotales = if (inicio.deFondo) 1 else 3
    var ultimo = -1
    var intento = 1
    while (intento <= intentosTotales) {
      if (intento > 1) {
        inicio.reintentos++
        Log.w("BackgroundSync", "Comparación del inicio: el apartado falló, intento $intento")
        delay(SyncManager.backoffMillis(intento))
      }
      ultimo = bloque()
      // This is overwritten on every attempt, so it reflects only the last one.
      inicio.ultimoBien = ultimo >= 0
      if (ultimo >= 0) break
      intento++
    }
    return ultimo
  }

  /** Una fase del repaso, medida con Telemetry. */
  private suspend fun fase(nombre: String, paso: StartupStep?, bloque: suspend () -> Int): Int {
    Telemetry.startPhase(nombre)
    val inicioFase = System.currentTimeMillis()
    var resultado = -1
    var error: Throwable? = null
    try {
      paso?.let { StartupTracker.setStep(it) }
      // The finally clears the startup step even when the block throws, and only if it is still
      // the current one.
      resultado = try { bloque() } finally { paso?.let { StartupTracker.resetIfCurrent(it) } }
    } catch (t: Throwable) { error = t }
    val estado = when {
      resultado < 0 -> "fallo"
      resultado == 0 -> "vacio"
      else -> "ok"
    }
    Telemetry.endPhase(
      System.currentTimeMillis() - inicioFase,
      resultado.takeIf { it >= 0 },
      nombre,
      estado,
    )
    // Rethrowing after endPhase means a thrown phase is still recorded as "fallo". The exception
    // then escapes syncAllDentro, so later phases, classification and pruning are skipped.
    error?.let { throw it }
    return resultado
  }

  private suspend fun syncAllDentro(getCredentials: suspend () -> Triple<String, String, String>?, startTime: Long) {
    try {
      val creds = getCredentials()
      if (creds == null) {
        Log.w("BackgroundSync", "No credentials — aborting")
        Telemetry.logError("sync.sin_credenciales", null)
        return
      }
      val upstream = UpstreamCredentials(
        creds.first,
        creds.second,
        creds.third
      )
      // This is stored before ensureSession, so it stays set even if the restore throws.
      credencialesDeEstaSesion = upstream
      upstreamRepository.ensureSession(upstream)
    } catch (e: Exception) {
      Log.e("BackgroundSync", "Session restore failed: ${e.message}")
      Telemetry.logError("sync.sesion", e.message)
      // A failed restore ends the run before any phase, with no failure count or timing recorded.
      return
    }

    // Cuántos apartados fallaron o se dejaron para la siguiente.
    val fallos = Ref.IntRef()

    // Both flags are reset before any phase so they describe only this run; categoriasCambiaron is
    // passed to classification below.
    cambioQueClasifica = false
    categoriasCambiaron = false

    // Categorías, Canales, Películas y Series están SEPARADOS aquí.
    val catRes = fase("sync_categorias", StartupStep.CATEGORIAS) { conReintentos(laDelInicio) { syncCategories() } }
    if (catRes < 0) fallos.element++
    throttle()

    if (!dejarParaLaSiguiente(this, fallos)) {
      val liveRes = fase("sync_canales", StartupStep.CANALES) { conReintentos(laDelInicio) { syncLiveStreams() } }
      if (liveRes < 0) fallos.element++
    } else {
      fallos.element++
    }
    throttle()

    var vodOk = false
    if (!dejarParaLaSiguiente(this, fallos)) {
      vodOk = fase("sync_peliculas", null) { conReintentos(laDelInicio) { syncVodStreams() } } >= 0
    }
    // A deferred film phase counts as one failure, the same as a failed one.
    if (!vodOk) fallos.element++
    throttle()

    var seriesOk = false
    if (!dejarParaLaSiguiente(this, fallos)) {
      seriesOk = fase("sync_series", null) { conReintentos(laDelInicio) { syncSeries() } } >= 0
    }
    if (!seriesOk) fallos.element++
    // La fecha de la comparación solo se apunta si Películas y Series llegaron completas.
    if (vodOk && seriesOk) apuntarComparacion(startTime)
    try {
      cederACine()
      clasificacion.alDia(
        "sincronizacion",
        categoriasCambiaron,
        instalacion(),
      )
    } catch (e: Exception) {
      // A classification failure is only logged; pruning and the outcome still run.
      Log.e("BackgroundSync", "Clasificación failed: ${e.message}")
      Telemetry.logError("sync.clasificacion", e.javaClass.simpleName)
    }

    // Acotar el diario del catálogo.
    runCatching { DiarioDelCatalogo.podar(dao, context) }.onFailure {
      Log.w("BackgroundSync", "podar el diario: ${it.javaClass.simpleName}")
    }

    _comparandoVod.value = false

    val inicio = laDelInicio
    if (inicio == null) {
      loDeDespues(startTime, fallos.element)
      return
    }
    // This is true only with zero failures, deferred sections included.
    inicio.bien = fallos.element == 0
    updateCatalogTotals()
    censarCatalogo(fallos.element > 0)
    Telemetry.recordTiming("sync_completa", System.currentTimeMillis() - startTime)
    // Follow-up work is marked pending only after a fully successful run.
    despuesPendiente = inicio.bien
  }
}
