/*
 * Turns app activity (actions, timings, errors, crashes, ANRs, network and playback reports) into
 * EtvLogEvent records, each with an ISO-8601 timestamp, an event name and a field map, and records
 * them in the queue held in sink. Most helpers shape and clamp their fields and then call
 * sendEvent. sendEvent merges this thread's pending action fields, adds a "vcDe" base value to
 * update actions, and swallows any failure. While sink is null, nothing is sent. Shared state sits
 * in volatile fields, a ThreadLocal, and lists and maps that are only touched under synchronized
 * blocks. flush drains the queue on its executor with a bounded wait.
 */
package app.telemetry

import com.dorvivik.core.common.telemetry.EtvLogEvent
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * A singleton reached from many threads, which is why its mutable fields are volatile or
 * thread-local.
 */
object Telemetry {

@JvmField
@Volatile
var sink: EventQueue? = null

/**
 * Copied as "vcDe" into update actions by withVcDelay; a value of 0 or below turns that off.
 */
@Volatile
internal var vcBaseMs: Long = 0L

/** The panel this install is activated on, as startup reads it. */
@Volatile
internal var panel: String? = null

internal fun setActivePanel(url: String) {
    panel = url
}

/**
 * Holds a name prefix and extra fields per thread, so only a later action event on the same thread
 * can pick them up.
 */
internal val pendingAction = ThreadLocal<Pair<String, Map<String, Any?>>?>()

// Adds the "vcDe" field to update actions when a base value is known and the field is absent.
internal fun withVcDelay(kind: String, map: Map<String, Any?>, base: Long): Map<String, Any?> =
    if (base > 0 && map["vcDe"] == null && isUpdateAction(map["name"], kind)) {
        // Map plus builds a new map and leaves the caller's map untouched. A key stored with a
        // null value also counts as absent. Example: {name=actualizado:x} with base 1200 becomes
        // {name=actualizado:x, vcDe=1200}.
        map + ("vcDe" to base)
    } else {
        map
    }

/**
 * Matches only events of kind "action" whose name is a String with one of the two prefixes; names
 * that are not Strings never match.
 */
internal fun isUpdateAction(value: Any?, kind: String): Boolean =
    kind == "action" &&
        value is String &&
        (value.startsWith("actualizacion:") ||
            value.startsWith("actualizado:"))

// Consumes the pending action of this thread and merges its fields into the event when the action name matches its prefix.
internal fun mergePendingAction(name: String, map: Map<String, Any?>): Map<String, Any?> {
    if (name != "action") return map
    val pending = pendingAction.get() ?: return map
    // The pending action is cleared before the name checks, so it is used up by the next action
    // event even when that event does not match it.
    pendingAction.set(null)
    val actionName = map["name"] as? String ?: return map
    // A prefix test: a pending "menu:" matches an event named "menu:ajustes".
    if (!actionName.startsWith(pending.first)) return map
    // Pending fields come first, so the event's own fields win on duplicate keys, and the pending
    // "name" is dropped. Example: pending {pos=3, name=x} with event {name=menu:a, pos=5} gives
    // {pos=5, name=menu:a}.
    return pending.second.filterKeys { it != "name" } + map
}

internal fun sendEvent(name: String, vararg fields: Pair<String, Any?>) {
    // Reading sink once into a local keeps the queue fixed for the rest of the call, even if sink
    // is reset meanwhile.
    val queue = sink ?: return
    // runCatching swallows anything thrown while building or recording the event, so logging never
    // throws into the caller.
    runCatching {
        queue.record(
            EtvLogEvent(
                Instant.now().toString(),
                name,
                withVcDelay(
                    name,
                    mergePendingAction(name, fields.toMap()),
                    vcBaseMs,
                ),
            ),
        )
    }
}

/**
 * Stamps the event at the given epoch milliseconds and, unlike sendEvent, does not use or clear
 * the thread's pending action.
 */
internal fun sendEventAt(timestampMs: Long, name: String, vararg fields: Pair<String, Any?>) {
    val queue = sink ?: return
    runCatching {
        queue.record(
            EtvLogEvent(
                Instant.ofEpochMilli(timestampMs).toString(),
                name,
                withVcDelay(name, fields.toMap(), vcBaseMs),
            ),
        )
    }
}

/**
 * Builds a fixed five-field timing payload: phase is cut to 48 chars, negative ms become 0, reason
 * is cut to 200 chars, outcome is always "ok", and count may be null.
 */
private fun buildTimingFields(
    ms: Long,
    count: Int?,
    phase: String,
    reason: String?,
): Array<Pair<String, Any?>> = arrayOf(
    "phase" to phase.take(48),
    "ms" to ms.coerceAtLeast(0L),
    "count" to count,
    "reason" to reason?.take(200),
    "outcome" to "ok",
)

internal fun logTiming(
    ms: Long,
    count: Int?,
    phase: String,
    reason: String?,
) {
    sendEvent("timing", *buildTimingFields(ms, count, phase, reason))
}

internal fun logPhaseTime(phase: String, ms: Long) {
    // Unlike logTiming, ms is not clamped here and no outcome is sent.
    sendEvent("timing", "phase" to phase, "ms" to ms)
}

internal fun logContentTiming(
    phase: String,
    contentType: String?,
    cid: String?,
    ms: Long,
) {
    sendEvent(
        "timing",
        "phase" to phase,
        "ms" to ms.coerceAtLeast(0L),
        "contentType" to normalizeContentType(contentType),
        "cid" to cid,
    )
}

internal fun startPhase(phase: String) {
    synchronized(PendingItems.INSTANCE) {
        // A phase name can be added more than once; endPhase removes only its latest entry.
        PendingItems.items.add(phase)
        System.nanoTime()
    }
    // The event is sent after the lock is released, so recording never holds it.
    sendEvent("timing", "phase" to phase)
}

internal fun endPhase(
    startNanos: Long,
    count: Int?,
    phase: String,
    outcome: String,
) {
    synchronized(PendingItems.INSTANCE) {
        // lastIndexOf removes the most recent matching entry; a phase that is not in the list
        // leaves the list unchanged.
        val index = PendingItems.items.lastIndexOf(phase)
        if (index >= 0) PendingItems.items.removeAt(index)
        if (PendingItems.items.isNotEmpty()) System.nanoTime()
    }
    val safeOutcome = when {
        // Any outcome not listed in Categories.resultValues is reported as "fallo".
        outcome !in Categories.resultValues -> "fallo"
        else -> outcome
    }
    sendEvent(
        "timing",
        "phase" to phase,
        "ms" to startNanos,
        "outcome" to safeOutcome,
        "count" to count,
    )
}

internal fun endPhaseDefault(startNanos: Long, phase: String, outcome: String) {
    endPhase(startNanos = startNanos, count = null, phase = phase, outcome = outcome)
}

@JvmStatic
fun logAction(name: String) {
    sendEvent("action", "name" to name)
}

/** An error of a scope from its exception: its message, or its class's name. */
fun error(scope: String, t: Throwable) = logError(scope, t.message ?: t.javaClass.name)

/**
 * The 64-char cut covers the "menu:" prefix too, so at most 59 chars of que remain.
 */
internal fun logMenu(que: String) {
    logAction("menu:$que".take(64))
}

/**
 * "ajuste:" takes 7 of the 64 chars, leaving 57 for the key, the "=" and the value.
 */
internal fun logSetting(clave: String, valor: String) {
    logAction("ajuste:$clave=$valor".take(64))
}

@JvmStatic
fun logActionWithFields(name: String, vararg fields: Pair<String, Any?>) {
    // The extra fields come after "name", so a "name" pair among them replaces the truncated name,
    // because toMap keeps the last duplicate.
    sendEvent("action", "name" to name.take(64), *fields)
}

internal fun setPendingAction(name: String, vararg campos: Pair<String, Any?>) {
    // Replaces any earlier pending action on this thread.
    pendingAction.set(name to campos.toMap())
}

internal fun logActionChecked(name: String, vararg campos: Pair<String, Any?>) {
    sendEvent("action", "name" to name.take(64), *campos)
}

internal fun logClassification(
    motivo: String,
    ms: Long,
    loadedMovies: Int,
    loadedSeries: Int,
    loadedAccounts: Int,
    applied: Boolean,
) {
    // count is movies plus series; accounts appear only in the reason. Example: 10 movies, 4
    // series, 2 accounts, applied true and motivo x give count 14 and reason
    // "motivo=x,fondo=si,pel=10,ser=4,leidas=2".
    val total = loadedMovies + loadedSeries
    val appliedText = if (applied) "si" else "no"
    val reason = "motivo=$motivo,fondo=$appliedText,pel=$loadedMovies,ser=$loadedSeries,leidas=$loadedAccounts"
    sendEvent("timing", *buildTimingFields(ms, total, "clasificacion", reason))
}

internal fun logOpenTiming(
    serie: Boolean,
    primerColapso: Long?,
    tiempo: Long,
    items: Int,
    desglose: String,
) {
    val kind = if (serie) "series" else "cine"
    // The first-rows event, for example "series_primeras_filas", is sent only when primerColapso
    // is not null, and always before the open event.
    primerColapso?.let {
        sendEvent("timing", *buildTimingFields(it, null, "${kind}_primeras_filas", null))
    }
    sendEvent("timing", *buildTimingFields(tiempo, items, "${kind}_abrir", desglose))
}

internal fun logVpnWarning(motivo: String, ms: Long) {
    sendEvent(
        "timing",
        "phase" to "aviso_vpn",
        "ms" to ms.coerceAtLeast(0L),
        "reason" to motivo.take(40),
    )
}

internal fun logChannelLag(slow: Boolean, cid: String?, ms: Long) {
    sendEvent(
        "timing",
        "phase" to if (slow) "canal_lento" else "canal_sin_imagen",
        "ms" to ms.coerceAtLeast(0L),
        "contentType" to "directo",
        "cid" to cid,
    )
}

internal fun logFreeze(
    ms: Long,
    cid: String?,
    pos: Long,
    data: Boolean,
    term: String,
    chunk: Int?,
    manifest: Int?,
    node: String,
) {
    sendEvent(
        "timing",
        "phase" to "congelacion",
        "ms" to ms.coerceAtLeast(0L),
        "contentType" to "directo",
        "cid" to cid,
        "bufferMs" to pos.coerceAtLeast(0L),
        "reason" to buildString {
            append("fin=")
            // Only letters are kept, at most 10 of them, and "otro" is used when none remain.
            append(term.filter { it.isLetter() }.take(10).ifEmpty { "otro" })
            append(";datos=")
            append(if (data) "si" else "no")
            append(";trozo=")
            // A null code or one outside 0..599 is written as "-". Example: term "EOF-1", data
            // true, chunk 404, manifest 700 and node "n1.eu" give
            // "fin=EOF;datos=si;trozo=404;lista=-;nodo=n1eu".
            append(chunk?.takeIf { it in 0..599 }?.toString() ?: "-")
            append(";lista=")
            append(manifest?.takeIf { it in 0..599 }?.toString() ?: "-")
            append(";nodo=")
            append(
                node.filter { it.isLetterOrDigit() || it == '_' || it == '-' }
                    .take(12)
                    .ifEmpty { "-" },
            )
        },
    )
}

internal fun logFreezeNoError(
    ms: Long,
    cid: String?,
    reason: String,
    motivo: String,
    retries: Int,
    fin: String,
) {
    sendEvent(
        "timing",
        "phase" to "congelacion_sin_error",
        "ms" to ms.coerceAtLeast(0L),
        "contentType" to "directo",
        "cid" to cid,
        "reason" to buildString {
            append("motor=")
            append(sanitizeTag(12, reason))
            append(";motivo=")
            append(sanitizeTag(20, motivo))
            append(";intentos=")
            // Retries are clamped to 0..99; each tag keeps only letters, digits and "_".
            append(retries.coerceIn(0, 99))
            append(";fin=")
            append(sanitizeTag(12, fin))
        },
    )
}

internal fun logReconnectOk(tries: Int, ms: Long, contentType: String?) {
    val safeMs = ms.coerceAtLeast(0L)
    // Rounds half up to whole seconds: 1499 ms gives 1s and 1500 gives 2s. Example: tries 0, ms
    // 2600 and a null content type give "reconexion_ok:otro:1:3s".
    val seconds = (safeMs + 500L) / 1000L
    logAction(
        "reconexion_ok:${normalizeContentType(contentType)}:${tries.coerceAtLeast(1)}:${seconds}s",
    )
}

// Reports a service start error at most once every five minutes per step.
internal fun logStartupError(step: String, t: Throwable) {
    val now = System.currentTimeMillis()
    // The check and the update share one lock, so two threads failing the same step at once send a
    // single report.
    synchronized(ResultLabels.INSTANCE) {
        val last = ResultLabels.labelMap[step]
        // The window is 300000 ms counted from the last sent report; a dropped error does not move
        // the stored time.
        if (last != null && now - last < 5 * 60 * 1000) {
            return
        }
        ResultLabels.labelMap[step] = now
    }
    logError("vpn.arranque_servicio.$step", t.message ?: t.javaClass.name)
}

internal fun logCrash(message: String?, hilo: String?, stack: String?) {
    sendEvent(
        "crash",
        "signal" to message,
        "thread" to hilo,
        "stack" to stack,
        "fatal" to true,
    )
}

/**
 * ANR details travel in the generic keys: status as message, foreground as scope and lastMessage
 * as phase.
 */
internal fun logAnr(threadStack: String?, status: String?, foreground: String?, blockMs: Long?, lastMessage: String?) {
    sendEvent(
        "anr",
        "thread" to "main",
        "stack" to threadStack,
        "message" to status,
        "scope" to foreground,
        "ms" to blockMs,
        "phase" to lastMessage,
    )
}

/** Why the previous session ended ("desconocida" when its marker was left behind), sent with the next report. */
@Volatile
internal var closeCause: Array<Pair<String, Any?>> = emptyArray()

internal fun setCloseCause(causa: String, salida: String?, via: String?) {
    // Replaces the whole array; every reportMessage spreads it until it is set again.
    closeCause = arrayOf("signal" to causa, "salida" to salida, "via" to via)
}

/** A report about the app itself (a previous session that did not close well), with the close cause. */
internal fun reportMessage(message: String, vararg fields: Pair<String, Any?>) {
    // closeCause comes after message and fatal, and fields come last, so on duplicate keys later
    // pairs win: fields can override signal, salida, via, message or fatal.
    sendEvent("crash", "message" to message, "fatal" to false, *closeCause, *fields)
}

internal fun logError(scope: String, cause: String?) {
    sendEvent("error", "scope" to scope, "message" to cause)
}

internal fun logNetError(code: Int?, target: String, operation: String?, message: String?) {
    val kind = when {
        // Targets not listed in Categories.sourceTypes are reported as "otro".
        target !in Categories.sourceTypes -> "otro"
        else -> target
    }
    sendEvent(
        "net_error",
        "target" to kind,
        "httpCode" to code,
        "scope" to operation,
        "message" to message,
    )
}

internal fun reportIoError(at: Long, kindRaw: String, exception: String) {
    val kind = when {
        kindRaw !in Categories.sourceTypes -> "otro"
        else -> kindRaw
    }
    // sendEventAt keeps the time of the failure rather than the time of this call.
    sendEventAt(
        at,
        "net_error",
        "target" to kind,
        "httpCode" to null,
        "scope" to "io",
        "message" to exception,
    )
}

internal fun logSessionError(operation: String, vararg campos: Pair<String, Any?>) {
    sendEvent("error", "scope" to "sesion_sucia", "message" to operation, *campos)
}

internal fun flush() {
    sink?.let { queue ->
        val executed = runCatching {
            // Runs flushPending on the queue's executor and waits at most 1500 ms for it.
            queue.executor.value.submit(Runnable { queue.flushPending() }).get(1500, TimeUnit.MILLISECONDS)
        }.isSuccess
        // After a timeout, a rejection or any failure, flushPending runs on the calling thread
        // instead. A timed-out task is not cancelled, so it may still run afterwards.
        if (!executed) {
            runCatching { queue.flushPending() }
        }
    }
}

internal fun normalizePlayer(value: String): String =
    if (value in Categories.playerValues) value else "otro"

internal fun reportPlaybackStart(
    player: String,
    codec: String?,
    resolution: String?,
    container: String?,
    contentType: String?,
    cid: String?,
) {
    sendEvent(
        "playback_start",
        "player" to normalizePlayer(player),
        "codec" to codec,
        "resolution" to resolution,
        "container" to container,
        "contentType" to normalizeContentType(contentType),
        "cid" to cid,
    )
}

internal fun reportPlaybackFail(
    player: String,
    reason: String?,
    codec: String?,
    resolution: String?,
    container: String?,
    contentType: String?,
    bufferedMs: Long?,
    httpCode: Int?,
    cid: String?,
    positionMs: Long?,
) {
    val normalizedPlayer = normalizePlayer(player)
    val normalizedContentType = normalizeContentType(contentType)
    // A negative position is sent as null.
    val safePosMs = positionMs?.takeIf { it >= 0L }
    sendEvent(
        "playback_fail",
        "player" to normalizedPlayer,
        "reason" to reason,
        "codec" to codec,
        "resolution" to resolution,
        "container" to container,
        "contentType" to normalizedContentType,
        "ms" to bufferedMs,
        "httpCode" to httpCode,
        "cid" to cid,
        "pos" to safePosMs,
    )
}

internal fun reportPlaybackStall(
    player: String,
    droppedFrames: Int?,
    dt: Long?,
    contentType: String?,
) {
    val normalizedPlayer = normalizePlayer(player)
    val normalizedContentType = normalizeContentType(contentType)
    sendEvent(
        "playback_stall",
        "player" to normalizedPlayer,
        "droppedFrames" to droppedFrames,
        "bufferMs" to dt,
        "contentType" to normalizedContentType,
    )
}

internal fun reportPlayerSwitch(reason: String?) {
    // The player is fixed to "libvlc" and goes through normalizePlayer, so it becomes "otro" when
    // that value is not listed.
    val normalizedPlayer = normalizePlayer("libvlc")
    sendEvent(
        "player_switch",
        "player" to normalizedPlayer,
        "reason" to reason,
    )
}

internal fun logDirectReload(
    motivo: String,
    stateCode: Int?,
    reason: String,
    reused: Boolean,
) {
    val cause = motivo.filter { it.isLetterOrDigit() || it == '_' }
        .take(16)
        .ifEmpty { "otro" }
    // A state code outside 100..599 is written as "-". Example: motivo "red caida", stateCode 503,
    // reason "nodo-2" and reused false give "recarga:directo:redcaida:503:nodo-2:nueva".
    val code = stateCode?.takeIf { it in 100..599 }?.toString() ?: "-"
    val target = reason.filter { it.isLetterOrDigit() || it == '_' || it == '-' }
        .take(12)
        .ifEmpty { "-" }
    val result = if (reused) "misma" else "nueva"
    logAction("recarga:directo:$cause:$code:$target:$result".take(64))
}

private fun normalizeContentType(value: String?): String =
    if (value != null && value in Categories.contentTypes) value else "otro"

private fun sanitizeTag(max: Int, raw: String): String =
    raw.filter { it.isLetterOrDigit() || it == '_' }
        .take(max)
        .ifEmpty { "otro" }
}
