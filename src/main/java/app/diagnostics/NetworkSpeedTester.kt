package app.diagnostics

import com.dorvivik.core.network.diagnostico.SondasDeVerdad
import diagnostics.PingSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs a fixed sequence of network and device probes through sondas and reports each intermediate
 * state to a caller-supplied callback; clock and sessionIdProvider are injectable.
 */
class NetworkSpeedTester(
  private val sondas: SondasDeVerdad,
  private val releaseCache: ReleaseCache = ReleaseCache(),
  private val clock: () -> Long = { System.currentTimeMillis() },
  private val sessionIdProvider: () -> String? = { null },
) {
  // Sleeps only for the time left until target, so a probe that took 300 ms is followed by a 700
  // ms wait; if target has already passed, it returns at once.
  private suspend fun waitUntil(target: Long) {
    val remaining = target - clock()
    if (remaining > 0) delay(remaining)
  }

  // Falls back to the ping route when the probe fails or does not answer in time.
  private suspend fun probeEchoRoute(probe: suspend () -> EchoRoute?): EchoRoute {
    val route = try {
      // Rethrowing CancellationException lets cancellation of the caller still stop the probe,
      // while any other failure or a timeout falls through to PingRoute.
      withTimeoutOrNull(2500L) { probe() }
    } catch (e: CancellationException) {
      throw e
    } catch (t: Throwable) {
      null
    }
    return route ?: PingRoute
  }

  private fun emitState(
    emit: (InProgressDiagnostic) -> Unit,
    automatic: Boolean,
    startMs: Long,
    plannedMs: Long,
    rows: Map<CheckType, MeasureState>,
    measures: Measurements,
  ) {
    // rows is copied with toMap, so later setRows calls do not change a state that has already
    // been emitted.
    emit(InProgressDiagnostic(automatic, startMs, plannedMs, rows.toMap(), measures, null))
  }

  suspend fun measure(automatic: Boolean, emit: (InProgressDiagnostic) -> Unit): DiagnosticResult {
    val startMs = clock()
    val rows = CheckType.entries.associateWith { MeasureState.EN_COLA }.toMutableMap()
    var measures = Measurements()
    // Starts by assuming the meter route and a reachable target; the estimate is recomputed once
    // the echo phase shows which route works.
    var plannedMs = releaseCache.estimatedDurationMs(true, true)

    fun setRows(vararg types: CheckType, state: MeasureState) {
      types.forEach { rows[it] = state }
    }

    val deviceRows = arrayOf(CheckType.MEMORIA, CheckType.ESPACIO, CheckType.ANDROID, CheckType.CUATRO_K)
    setRows(*deviceRows, state = MeasureState.MIDIENDO)
    emitState(emit, automatic, startMs, plannedMs, rows, measures)

    // A device probe that fails or exceeds 3 s leaves apparatus null instead of aborting the run.
    val device = try {
      withTimeoutOrNull(3000L) { sondas.aparato() }
    } catch (e: CancellationException) {
      throw e
    } catch (t: Throwable) {
      null
    }
    val node = runCatching { sondas.nodo() }.getOrNull()
    measures = measures.copy(apparatus = device, node = node)
    setRows(*deviceRows, state = MeasureState.HECHA)
    setRows(CheckType.RESPUESTA, state = MeasureState.MIDIENDO)
    emitState(emit, automatic, startMs, plannedMs, rows, measures)

    val detected = try {
      // This 2000 ms limit ends before probeEchoRoute's own 2500 ms one, so a slow meter is cut
      // off here and the null result becomes PingRoute.
      withTimeoutOrNull(2000L) {
        // Any meter reply that is not an EcoLatencia yields null, which selects the ping route.
        probeEchoRoute { (sondas.ecoDelMedidor() as? EcoLatencia)?.let { MeterRoute(it.ms) } }
      }
    } catch (e: CancellationException) {
      throw e
    } catch (t: Throwable) {
      null
    }
    val route = detected ?: PingRoute
    val useMeter = route is MeterRoute
    // The echo function is chosen once and reused by both the response and the stability loops, so
    // both use the same route.
    val echo: suspend () -> Long? =
      if (useMeter) { { (sondas.ecoDelMedidor() as? EcoLatencia)?.ms } } else { { (sondas.ecoPorPing() as? PingSuccess)?.ms } }
    val echoes = mutableListOf<Long>()
    // On the meter route, the detection echo counts as the first sample, so up to six response
    // echoes can be recorded.
    if (route is MeterRoute) echoes.add(route.firstEchoMs)

    // Five echoes about a second apart, plus some slack.
    withTimeoutOrNull(5 * 1000L + 2500L) {
      repeat(5) {
        // next is fixed before the echo runs, so echoes start about a second apart however long
        // each one takes.
        val next = clock() + 1000L
        echo()?.let { echoes.add(it) }
        measures = measures.copy(responseEchos = echoes.toList())
        emitState(emit, automatic, startMs, plannedMs, rows, measures)
        waitUntil(next)
      }
    }
    // The target counts as reachable if at least one echo succeeded, and this decides whether the
    // stability phase runs.
    val reachable = echoes.isNotEmpty()
    measures = measures.copy(
      echoMethod = if (!reachable) null else if (useMeter) EchoMethod.MEDIDOR else EchoMethod.PING,
      responseEchos = echoes.toList(),
      meter = useMeter,
    )
    plannedMs = releaseCache.estimatedDurationMs(useMeter, reachable)
    setRows(CheckType.RESPUESTA, state = MeasureState.HECHA)

    // The speed test only runs through the meter.
    if (useMeter) {
      setRows(CheckType.VELOCIDAD, state = MeasureState.MIDIENDO)
      emitState(emit, automatic, startMs, plannedMs, rows, measures)
      // lastMbps keeps the latest partial reading, so a timeout or failure still reports the last
      // speed seen.
      var lastMbps: Double? = null
      val mbps = try {
        withTimeoutOrNull(15000L) {
          sondas.bajada(14_000L, 1_500L) { partial ->
            lastMbps = partial
            measures = measures.copy(speedMbps = partial)
            emitState(emit, automatic, startMs, plannedMs, rows, measures)
          }
        }
      } catch (e: CancellationException) {
        throw e
      } catch (t: Throwable) {
        null
      }
      measures = measures.copy(speedMbps = mbps ?: lastMbps)
    }
    // VELOCIDAD is marked done even on the ping route, where no speed test was run.
    setRows(CheckType.VELOCIDAD, state = MeasureState.HECHA)

    val steady = mutableListOf<Long>()
    if (reachable) {
      setRows(CheckType.ESTABILIDAD, state = MeasureState.MIDIENDO)
      emitState(emit, automatic, startMs, plannedMs, rows, measures)
      // Echoes are taken for 30 s; the 32.5 s outer limit also stops a final echo that runs past
      // the deadline.
      val deadline = clock() + 30000L
      withTimeoutOrNull(32500L) {
        while (clock() < deadline) {
          val next = clock() + 1000L
          echo()?.let { steady.add(it) }
          measures = measures.copy(stabilityEchos = steady.toList())
          emitState(emit, automatic, startMs, plannedMs, rows, measures)
          waitUntil(next)
        }
      }
    }
    measures = measures.copy(
      stabilityEchos = steady.toList(),
      stabilitySeconds = if (reachable) (30000L / 1000).toInt() else 0,
    )
    setRows(CheckType.ESTABILIDAD, state = MeasureState.HECHA)

    setRows(CheckType.WIFI, state = MeasureState.MIDIENDO)
    emitState(emit, automatic, startMs, plannedMs, rows, measures)
    val net = try {
      withTimeoutOrNull(2000L) { sondas.red() }
    } catch (e: CancellationException) {
      throw e
    } catch (t: Throwable) {
      null
    }

    measures = measures.copy(network = net)
    setRows(CheckType.WIFI, state = MeasureState.HECHA)
    emitState(emit, automatic, startMs, plannedMs, rows, measures)

    val reference = sessionIdProvider()
    // A null session id is stored as an empty reference.
    return DiagnosticResult(reference = reference.orEmpty(), startMs = startMs, endMs = clock(), automatic = automatic, measures = measures)
  }

  // Builds the same all-queued state that measure starts from, using its own clock reading.
  fun estadoInicial(automatic: Boolean): InProgressDiagnostic {
    val startMs = clock()
    val plannedMs = releaseCache.estimatedDurationMs(true, true)
    val rows = CheckType.entries.associateWith { MeasureState.EN_COLA }
    return InProgressDiagnostic(automatic, startMs, plannedMs, rows, Measurements(), null)
  }
}
