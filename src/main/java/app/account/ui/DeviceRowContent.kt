/*
 * Composes one list row for a given index and hands EntryRow the entry, its gate, its selection
 * and position flags, and two cached callbacks. A dirty mask built from changed, scope and index
 * decides whether the row is composed or passed to S.
 */
package app.account.ui

import app.data.LeadingItem
import app.model.ListEntry
import app.ui4.PendingResultGate
import app.ui.common.IndexStateAction
import kotlin.jvm.internal.Lambda

/** Contenido de cada fila de la lista indexada: marca selección, primera y última posición. */
class DeviceRowContent(
    val entries: List<ListEntry>,
    val selectedId: String?,
    val leadingItem: LeadingItem?,
    val rows: List<*>,
    val rowGates: List<PendingResultGate>,
    val selectedIndexState: k0.c1_2,
    val gate: PendingResultGate,
) : Lambda<Unit>(4), Function4<x.c_2, Int, k0.m_2, Int, Unit> {

    override fun invoke(scope: x.c_2, index: Int, composer: k0.m_2, changed: Int) {
        var dirty: Int
        if ((changed and 6) == 0) {
            dirty = (if ((composer as k0.q_2).g(scope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if ((composer as k0.q_2).e(index)) 32 else 16
        }
        // Example: changed = 0x82 keeps dirty = changed, then ORs in 16 when e(index) is false,
        // giving 146, so shouldCompose is false. Without the 0x80 bit from changed, the masked
        // value cannot reach 146.
        val shouldCompose = (dirty and 0x93) != 146
        val forceFlag = dirty and 1
        val composerImpl = composer as k0.q_2
        if (composerImpl.P(forceFlag, shouldCompose)) {
            // index must be valid for both entries and rowGates. isLast uses rows.lastIndex, so
            // with three rows only index 2 counts as last.
            val entry = entries[index]
            composerImpl.Y(72060415)
            val isSelected = entry.id == selectedId
            val isLeading = leadingItem != null && index == 0
            val isLast = index == rows.lastIndex
            val rowGate = rowGates[index]
            // Example: index bits of 32 make indexChanged true directly. Bits of 16 give 16 xor 48
            // = 32, which is not above 32, so the result is false and e is never called.
            val indexChanged =
                (((dirty and 0x70) xor 0x30) > 32 && composerImpl.e(index)) || (dirty and 0x30) == 32
            var selectAction = composerImpl.M()
            val empty = k0.l_2.a
            if (indexChanged || selectAction === empty) {
                selectAction = IndexStateAction(index, selectedIndexState, 1)
                composerImpl.j0(selectAction)
            }
            @Suppress("UNCHECKED_CAST")
            val onSelect = selectAction as () -> Unit
            // The gate action is rebuilt only when the read value is the sentinel, not when index
            // or gate changes.
            var gateAction = composerImpl.M()
            if (gateAction === empty) {
                gateAction = PendingResultGateAction(gate)
                composerImpl.j0(gateAction)
            }
            @Suppress("UNCHECKED_CAST")
            val onGate = gateAction as () -> Unit
            EntryRow(entry, isSelected, isLeading, isLast, rowGate, onSelect, onGate, composerImpl, 1572864)
            composerImpl.p(false)
        } else {
            composerImpl.S()
        }
    }
}
