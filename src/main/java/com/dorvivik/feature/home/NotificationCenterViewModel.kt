package com.dorvivik.feature.home

import app.schedule.NotificationItem
import app.schedule.NotificationStatus
import app.schedule.ScreenRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.panel.broadcasts.Broadcast
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.mantenimiento.ReglasDeMantenimiento.enCurso
import com.dorvivik.core.network.panel.mantenimiento.ReglasDeMantenimiento.etiquetaDe
import com.dorvivik.core.network.panel.mantenimiento.ReglasDeMantenimiento.programado
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Campana de notificaciones del hub: centro de mensajes del panel.
 *
 * Une en una lista única (más reciente arriba):
 *  - los broadcasts activos → [aMensaje],
 *  - los **mantenimientos** → items [NotificationStatus.MANTENIMIENTO] /
 *    [NotificationStatus.MANTENIMIENTO_PROGRAMADO].
 *
 * Un mensaje **importante** que el usuario ABRE se anota en [ScreenRegistry].
 * El tipo del mensaje lo decide el panel (campo `severity`:
 * info/warning/critical/resolved).
 */
@HiltViewModel
class NotificationCenterViewModel @Inject constructor(
    private val broadcastRepository: BroadcastRepository,
    private val mantenimientos: MantenimientosRepository,
) : ViewModel() {

    /** Un tick por minuto: fuerza la re-evaluación de la lista por reloj
     *  (caducidades y mantenimientos programados). */
    private val minuto = flow {
        // Emits once before the first delay, because combine emits nothing until every source has
        // emitted at least once.
        while (true) { emit(Unit); delay(60_000L) }
    }

    private val _porAbrir = MutableStateFlow<NotificationItem?>(null)

    /**
     * Mensaje importante pendiente de abrir. Lo consume el host, que lo lanza
     * como POP-UP. Al cerrar ese pop-up se llama a [abierto] para limpiarlo.
     */
    internal val importantePorAbrir: StateFlow<NotificationItem?> = _porAbrir

    internal val mensajes: StateFlow<List<NotificationItem>> =
        combine(
            broadcastRepository.observe(),
            mantenimientos.lista,
            minuto,
        ) { lista, mts, _ ->
            val ahora = Instant.now()
            // Broadcasts without an expiry are kept. An expired one drops out at the next minute
            // tick, so it can stay visible for up to a minute.
            val broadcasts = lista.map(::aMensaje).filter { it.expiresAt?.isAfter(ahora) ?: true }
            val deMantenimiento: List<NotificationItem> = mts
                .filter { enCurso(it, ahora) || programado(it, ahora) }
                .map { m ->
                    // Activo → item EN CURSO; no activo → "Mantenimiento programado".
                    val st = if (enCurso(m, ahora)) NotificationStatus.MANTENIMIENTO
                             else NotificationStatus.MANTENIMIENTO_PROGRAMADO
                    NotificationItem(
                        id = "mantenimiento_${m.id}", status = st,
                        title = etiquetaDe(m, ahora), message = m.mensaje.trim(),
                        createdAt = m.inicio,
                        expiresAt = m.fin)
                }
            (broadcasts + deMantenimiento).sortedByDescending { it.createdAt }
        }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        // Abre como pop-up el primer mensaje importante que aún no se abrió.
        viewModelScope.launch {
            mensajes.collect { lista ->
                if (_porAbrir.value != null) return@collect // ya hay uno en curso
                val nuevo = lista.firstOrNull {
                    // Reads and writes of the registered set both lock on ScreenRegistry, here and in
                    // abierto.
                    it.status == NotificationStatus.IMPORTANTE &&
                        synchronized(ScreenRegistry.INSTANCE) { it.id !in ScreenRegistry.registered }
                }
                if (nuevo != null) _porAbrir.value = nuevo
            }
        }
    }

    fun aMensaje(b: Broadcast): NotificationItem {
        // Severity is matched case-insensitively. Null or any unknown value becomes INFO.
        val sev = when (b.severity?.lowercase()) {
            "critical" -> NotificationStatus.IMPORTANTE
            "warning" -> NotificationStatus.AVISO
            "resolved" -> NotificationStatus.RESUELTO
            else -> NotificationStatus.INFO
        }
        return NotificationItem(
            id = b.id,
            status = sev,
            title = b.title.orEmpty().trim(),
            message = b.body.orEmpty().trim(),
            createdAt = instante(b.createdAt),
            expiresAt = instante(b.expiresAt),
        )
    }

    /** Fecha del panel: instante ISO (con "T") o solo el día, en UTC.
     *  null si falta o no se puede leer. */
    private fun instante(s: String?): Instant? {
        if (s.isNullOrBlank()) return null
        return runCatching {
            // A date-only value becomes 00:00 UTC of that day. A value with "T" but no zone fails
            // to parse and gives null.
            if (s.contains("T")) Instant.parse(s)
            else LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant()
        }.getOrNull()
    }

    /** El usuario da el mensaje por entendido: se cierra como [abierto] y,
     *  salvo importantes y mantenimientos, se marca leído. */
    internal fun entendido(m: NotificationItem) {
        // Runs first so the pop-up slot is cleared whatever the status.
        abierto(m)
        // Maintenance ids are built with the "mantenimiento_" prefix and are never sent to
        // markRead.
        if (m.status == NotificationStatus.IMPORTANTE ||
            m.status == NotificationStatus.MANTENIMIENTO ||
            m.status == NotificationStatus.MANTENIMIENTO_PROGRAMADO) return
        // El resto se MARCA LEÍDO.
        viewModelScope.launch { broadcastRepository.markDismissed(m.id) }
    }

    /** Cierra la ventana de un mensaje; si es importante, se anota como
     *  abierto en [ScreenRegistry]. */
    internal fun abierto(m: NotificationItem) {
        if (m.status == NotificationStatus.IMPORTANTE) {
            synchronized(ScreenRegistry.INSTANCE) { ScreenRegistry.registered.add(m.id) }
        }
        // Closing a different message leaves the pending pop-up in place.
        if (_porAbrir.value?.id == m.id) _porAbrir.value = null
    }

    /** Momento (ms) de la última petición de refresco. */
    private var ultimaPeticionMs = 0L

    /**
     * REFRESCA el buzón contra el servidor.
     *
     * Solo pide si ya pasaron ≥10 s desde la última petición; las demás
     * se omiten.
     */
    fun refrescar() {
        val ahora = System.currentTimeMillis()
        // 0 means nothing was requested yet, so the first call always goes through. Calls at 0 s
        // and 4 s make only one request; a call at 12 s makes another.
        if (ultimaPeticionMs > 0 && ahora - ultimaPeticionMs < 10_000L) return
        // The timestamp is set before the request, so a failed refresh still blocks retries for 10
        // s.
        ultimaPeticionMs = ahora
        viewModelScope.launch {
            // Failures are dropped, but cancellation is rethrown so the scope can still cancel
            // this coroutine.
            try { broadcastRepository.fetchNow() }
            catch (t: Throwable) { if (t is CancellationException) throw t }
        }
    }
}
