/*
 * Turns maintenance rules and broadcasts into NotificationItems. Rules kept by vigentes become
 * items built from a scope name, a time text and the rule's message. Broadcasts are converted by
 * aMensaje. Items whose title and body are both blank, or that have already expired, are dropped,
 * and NotificationOrder sorts the rest. invoke copies its three arguments onto a fresh instance
 * and runs the body at once. Nothing in the body suspends, so the sorted list is returned
 * directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.home.state

import app.schedule.NotificationItem
import app.home.ui.NotificationOrder
import app.schedule.NotificationStatus
import com.dorvivik.core.network.panel.broadcasts.Broadcast
import com.dorvivik.core.network.panel.mantenimiento.Mantenimiento
import com.dorvivik.core.network.panel.mantenimiento.ReglasDeMantenimiento
import com.dorvivik.feature.home.NotificationCenterViewModel
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/** Funde mantenimiento y broadcasts en una lista ordenada para el NotificationCenter. */
internal class NotificationListBuilder(
    val notificationViewModel: NotificationCenterViewModel,
    continuation: Continuation<Any?>
) : SuspendLambda(4, continuation),
    (List<Broadcast>, List<Mantenimiento>, Instant?, Continuation<Any?>) -> Any? {
    /**
     * These fields are set by invoke before invokeSuspend runs; reading them any earlier throws.
     */
    lateinit var broadcasts: List<Broadcast>
    lateinit var maintenanceRules: List<Mantenimiento>
    var now: Instant? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val broadcasts = this.broadcasts
        val maintenanceRules = this.maintenanceRules
        val now = this.now
        result.getOrThrow()
        // now must be non-null at this point: a null now throws NullPointerException before any
        // rule is read.
        val vigentes = ReglasDeMantenimiento.vigentes(maintenanceRules, now!!)
        // The list is presized to the rule count when vigentes returns a Collection, and to 10
        // otherwise.
        val mantenimiento = ArrayList<NotificationItem>(if (vigentes is Collection<*>) vigentes.size else 10)
        for (mantenimiento1 in vigentes) {
            // Time texts use the device's default zone, which is read again for each rule.
            val id = ZoneId.systemDefault()
            val programado = ReglasDeMantenimiento.programado(mantenimiento1, now)
            val hastaTexto: String
            // A programmed rule shows its start-to-end window. Otherwise the text shows only the
            // end, as produced by hastaTexto.
            if (programado) {
                hastaTexto = ReglasDeMantenimiento.ventanaTexto(
                    mantenimiento1.inicio,
                    mantenimiento1.fin,
                    now,
                    id
                )
            } else {
                val hastaTexto2 = ReglasDeMantenimiento.hastaTexto(mantenimiento1.fin, now, id)
                // Only the first character is uppercased, using Locale.ROOT, so "abc" becomes
                // "Abc". An empty text is left empty.
                hastaTexto = if (hastaTexto2.length > 0) {
                    val substring = hastaTexto2.substring(0, 1)
                    val sp = substring
                        .uppercase(Locale.ROOT)
                    val sp2 = sp
                    val substring2 = hastaTexto2.substring(1)
                    val sp3 = substring2
                    sp2 + sp3
                } else {
                    hastaTexto2
                }
            }
            // The id is the rule id prefixed with "mantenimiento:". The expiry used by the later
            // filter is the rule's fin. The text joins the scope name and the time text with a
            // middle dot.
            mantenimiento.add(
                NotificationItem(
                    "mantenimiento:${mantenimiento1.id}",
                    if (programado) NotificationStatus.MANTENIMIENTO_PROGRAMADO else NotificationStatus.MANTENIMIENTO,
                    "${ReglasDeMantenimiento.nombreDelAlcance(mantenimiento1)} \u00b7 $hastaTexto",
                    mantenimiento1.mensaje,
                    null,
                    mantenimiento1.fin
                )
            )
        }
        // Produces one item per broadcast, in input order.
        val mapless = ArrayList<NotificationItem>(broadcasts.size)
        for (broadcast in broadcasts) {
            mapless.add(notificationViewModel.aMensaje(broadcast))
        }
        // Maintenance items come first in the combined list, but the final order is decided by the
        // sort.
        val combined = mantenimiento + mapless
        val filtered = ArrayList<NotificationItem>()
        for (item in combined) {
            // An item is dropped only when both title and body are blank; one non-blank field
            // keeps it.
            if (item.title.isBlank() && item.body.isBlank()) continue
            filtered.add(item)
        }
        val activos = ArrayList<NotificationItem>()
        for (item in filtered) {
            val f = item.expiresAt
            // Items with no expiry are always kept. Otherwise expiresAt must be strictly after
            // now, so an item expiring exactly at now is dropped.
            if (f == null || f.isAfter(now)) {
                activos.add(item)
            }
        }
        val orden = NotificationOrder()
        // sortedWith is stable, so items that NotificationOrder ranks as equal keep
        // maintenance-first input order.
        return activos.sortedWith(Comparator { a, b -> orden.compare(a, b) })
    }

    override fun invoke(
        broadcasts: List<Broadcast>,
        rules: List<Mantenimiento>,
        now: Instant?,
        continuation: Continuation<Any?>
    ): Any? {
        // A new instance is created for every call. This object only supplies the view model, so
        // concurrent calls do not share inputs.
        val notificationBuilder = NotificationListBuilder(this.notificationViewModel, continuation)
        notificationBuilder.broadcasts = broadcasts
        notificationBuilder.maintenanceRules = rules
        notificationBuilder.now = now
        return notificationBuilder.invokeSuspend(Result.success(Unit))
    }
}
