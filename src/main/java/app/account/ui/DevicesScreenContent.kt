/*
 * Composes the multi-device screen inside one column node: a clock label, a header with a cached
 * retry action, an optional notice banner, then exactly one of four state views chosen from
 * uiState. The state checks run in a fixed order: loading, then error, then an empty device list,
 * then the list, so an earlier true check hides the later ones. Callbacks handed down are read
 * from the composer and recreated only when i or g reports a change or the read value is the
 * k0.l_2.a sentinel. Every node follows the emit sequence first used for the column.
 */
package app.account.ui

import androidx.compose.foundation.layout.FillElement
import app.ui.AppText
import app.ui4.PendingResultGate
import app.ui.ScreenHorizontalPadding
import com.dorvivik.core.network.cargador.CargadorActionFunction
import com.dorvivik.core.network.panel.devices.Device
import com.dorvivik.feature.profile.DevicesViewModel
import k0.v2_2
import kotlin.reflect.KFunction0
import kotlin.reflect.KFunction1

/**
 * Contenido de la pantalla de multi-dispositivos: cabecera, aviso opcional y, según el estado,
 * carga, error con reintento, lista vacía o lista de dispositivos.
 */
class DevicesScreenContent(
    val screenState: UsageSummary,
    val modifier: PendingResultGate,
    val viewModel: DevicesViewModel,
    val onRetry: () -> Unit,
    val listModifier: PendingResultGate,
    val uiState: k0.d1_2<ConnectionState>,
    val buttonModifier: PendingResultGate,
    selectionState: k0.d1_2<Boolean>,
) : Function3<v.s_2, k0.m_2, Int, Unit> {
    /**
     * Held with the supertype v2_2 of the constructor's k0.d1_2. Only the list branch reads its
     * value, passing it to DeviceList as the selection flag.
     */
    val selectionState: v2_2<Boolean> = selectionState

    override fun invoke(scope: v.s_2, composer: k0.m_2, changed: Int) {
        // Example: changed = 16 masks to 16 and goes to S; changed = 17 masks to 17 and composes.
        val shouldCompose = (changed and 0x11) != 16
        val forceFlag = changed and 1
        val composerImpl = composer as k0.q_2
        if (composerImpl.P(forceFlag, shouldCompose)) {
            ClockLabel(6, "MULTI-DISPOSITIVOS", composerImpl, null)
            val horizontalPadding = ScreenHorizontalPadding
            val baseModifier = w0.j_2.a
            val columnModifier = androidx.compose.foundation.layout.d_2.c(
                androidx.compose.foundation.layout.a_2.m(baseModifier, horizontalPadding, 75f, horizontalPadding, 0.0f, 8),
                1.0f
            )
            val arrangement = v.i_2.b
            // The same arrangement is reused later for the error column, paired there with
            // w0.b_2.n instead of w0.b_2.m.
            val columnPolicy = v.t_2.a(arrangement, w0.b_2.m, composerImpl, 0)
            val columnKeyHash = composerImpl.P
            val columnLocals = composerImpl.m()
            val columnMaterialized = w0.n_2.b(composerImpl, columnModifier)
            val nodeConstructor = v1.e_2.b
            // Emit sequence reused for every node below: c0, then l(nodeConstructor) when O is
            // true or m0 otherwise, then the measure-policy and locals setters. The key-hash
            // setter runs only when O is true or the read value differs from the stored hash, and
            // the modifier setter runs last.
            composerImpl.c0()
            if (composerImpl.O) {
                composerImpl.l(nodeConstructor)
            } else {
                composerImpl.m0()
            }
            val setMeasurePolicy = v1.e_2.e
            k0.b_2.p(columnPolicy, composerImpl, setMeasurePolicy)
            val setLocals = v1.e_2.d
            k0.b_2.p(columnLocals, composerImpl, setLocals)
            val setKeyHash = v1.e_2.f
            if (composerImpl.O || composerImpl.M() != columnKeyHash) {
                i4.a_2.w(columnKeyHash, composerImpl, columnKeyHash, setKeyHash)
            }
            val setModifier = v1.e_2.c
            k0.b_2.p(columnMaterialized, composerImpl, setModifier)
            val viewModel = this.viewModel
            // Boolean or does not short-circuit, so both i and g are always called here.
            val viewModelChanged = composerImpl.i(viewModel)
            val onRetry = this.onRetry
            val retryChanged = viewModelChanged or composerImpl.g(onRetry)
            var retryAction = composerImpl.M()
            val empty = k0.l_2.a
            if (retryChanged || retryAction === empty) {
                // Built from viewModel, onRetry and the value 8; a change to either input replaces
                // the cached instance given to the header.
                retryAction = CargadorActionFunction(viewModel, onRetry, 8)
                composerImpl.j0(retryAction)
            }
            @Suppress("UNCHECKED_CAST")
            val headerAction = retryAction as () -> Unit
            DevicesHeader(screenState, modifier, headerAction, composerImpl, 48)
            r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(baseModifier, 12f))
            val uiState: v2_2<ConnectionState> = this.uiState
            // uiState.value is read again at each use rather than once, so every check sees the
            // state current at that read.
            val notice = uiState.value.notice
            if (notice != null) {
                // Each notice branch opens with its own Y key; the single p(false) after the if
                // runs for both.
                composerImpl.Y(-1670671651)
                NoticeBanner(notice, uiState.value.noticeKind, composerImpl, 0)
                r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(baseModifier, 8f))
            } else {
                composerImpl.Y(-1677893132)
            }
            composerImpl.p(false)
            // Example: loading true with a non-null error shows only the loading label, because
            // the error check sits in the else-if.
            val loading = uiState.value.loading
            val center = w0.b_2.e
            if (loading) {
                composerImpl.Y(-1162265826)
                val fillMax: FillElement = androidx.compose.foundation.layout.d_2.c
                val boxPolicy = v.o_2.d(center)
                val boxKeyHash = composerImpl.P
                val boxLocals = composerImpl.m()
                val boxMaterialized = w0.n_2.b(composerImpl, fillMax)
                composerImpl.c0()
                if (composerImpl.O) {
                    composerImpl.l(nodeConstructor)
                } else {
                    composerImpl.m0()
                }
                k0.b_2.p(boxPolicy, composerImpl, setMeasurePolicy)
                k0.b_2.p(boxLocals, composerImpl, setLocals)
                if (composerImpl.O || composerImpl.M() != boxKeyHash) {
                    i4.a_2.w(boxKeyHash, composerImpl, boxKeyHash, setKeyHash)
                }
                k0.b_2.p(boxMaterialized, composerImpl, setModifier)
                StatusLabel("CARGANDO LOS DISPOSITIVOS", null, composerImpl, 6, 2)
                composerImpl.p(true)
                composerImpl.p(false)
            } else if (uiState.value.error != null) {
                composerImpl.Y(-1162259402)
                val fillMax: FillElement = androidx.compose.foundation.layout.d_2.c
                val boxPolicy = v.o_2.d(center)
                val boxKeyHash = composerImpl.P
                val boxLocals = composerImpl.m()
                val boxMaterialized = w0.n_2.b(composerImpl, fillMax)
                composerImpl.c0()
                if (composerImpl.O) {
                    composerImpl.l(nodeConstructor)
                } else {
                    composerImpl.m0()
                }
                k0.b_2.p(boxPolicy, composerImpl, setMeasurePolicy)
                k0.b_2.p(boxLocals, composerImpl, setLocals)
                if (composerImpl.O || composerImpl.M() != boxKeyHash) {
                    i4.a_2.w(boxKeyHash, composerImpl, boxKeyHash, setKeyHash)
                }
                k0.b_2.p(boxMaterialized, composerImpl, setModifier)
                // The error view nests a column inside the centered box, with w0.b_2.n and flag
                // 48, holding the title, the error message and the retry button.
                val errorColumnPolicy = v.t_2.a(arrangement, w0.b_2.n, composerImpl, 48)
                val errorColumnKeyHash = composerImpl.P
                val errorColumnLocals = composerImpl.m()
                val errorColumnMaterialized = w0.n_2.b(composerImpl, baseModifier)
                composerImpl.c0()
                if (composerImpl.O) {
                    composerImpl.l(nodeConstructor)
                } else {
                    composerImpl.m0()
                }
                k0.b_2.p(errorColumnPolicy, composerImpl, setMeasurePolicy)
                k0.b_2.p(errorColumnLocals, composerImpl, setLocals)
                if (composerImpl.O || composerImpl.M() != errorColumnKeyHash) {
                    i4.a_2.w(errorColumnKeyHash, composerImpl, errorColumnKeyHash, setKeyHash)
                }
                k0.b_2.p(errorColumnMaterialized, composerImpl, setModifier)
                AppText(
                    "No se ha podido cargar la lista", null, d1.s_2.c, android.support.v4.media.session.c_2.L(14),
                    i2.k_2.i, null, 0L, null, 0L, 0, false, 0, 0, null, null, null, composerImpl, 200070, 0, 262098
                )
                r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(baseModifier, 5f))
                // The else-if condition above found error non-null before this branch was entered.
                val error = uiState.value.error!!
                AppText(
                    error, null, Palette.mutedText, android.support.v4.media.session.c_2.L(10), null, null, 0L,
                    p2.k_2(3), 0L, 0, false, 0, 0, null, null, null, composerImpl, 3456, 0, 261618
                )
                r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(baseModifier, 14f))
                val buttonStyle = AccountCleanupWorker.PRINCIPAL
                val refreshChanged = composerImpl.i(viewModel)
                var refreshAction = composerImpl.M()
                // Recreated only when i(viewModel) reports a change or the sentinel is read;
                // onRetry plays no part here, unlike the header action.
                if (refreshChanged || refreshAction === empty) {
                    val reference = viewModel::refresh
                    composerImpl.j0(reference)
                    refreshAction = reference
                }
                @Suppress("UNCHECKED_CAST")
                val onRefresh = refreshAction as KFunction0<Unit>
                // The button calls viewModel::refresh directly, while the header action wraps
                // viewModel together with onRetry.
                FocusButton("Reintentar", buttonStyle, onRefresh, null, buttonModifier, false, 0.0f, composerImpl, 24630, 104)
                // A single z call with three flags ends this branch, which opened two nodes (box
                // and column). The loading and empty branches instead make two p calls.
                i4.a_2.z(composerImpl, true, true, false)
            } else if (uiState.value.devices.isEmpty()) {
                composerImpl.Y(-1162233887)
                val fillMax: FillElement = androidx.compose.foundation.layout.d_2.c
                val boxPolicy = v.o_2.d(center)
                val boxKeyHash = composerImpl.P
                val boxLocals = composerImpl.m()
                val boxMaterialized = w0.n_2.b(composerImpl, fillMax)
                composerImpl.c0()
                if (composerImpl.O) {
                    composerImpl.l(nodeConstructor)
                } else {
                    composerImpl.m0()
                }
                k0.b_2.p(boxPolicy, composerImpl, setMeasurePolicy)
                k0.b_2.p(boxLocals, composerImpl, setLocals)
                if (composerImpl.O || composerImpl.M() != boxKeyHash) {
                    i4.a_2.w(boxKeyHash, composerImpl, boxKeyHash, setKeyHash)
                }
                k0.b_2.p(boxMaterialized, composerImpl, setModifier)
                AppText(
                    "Todavía no hay dispositivos vinculados a tu cuenta.", null, Palette.mutedText,
                    android.support.v4.media.session.c_2.L(11), null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    null, null, composerImpl, 3462, 0, 262130
                )
                composerImpl.p(true)
                composerImpl.p(false)
            } else {
                composerImpl.Y(-1162226242)
                // The list branch opens no box node, so it ends with one p(false).
                val devices = uiState.value.devices
                val selected = selectionState.value
                val highlighted = uiState.value.highlightedIndex
                val revokeChanged = composerImpl.i(viewModel)
                var revokeAction = composerImpl.M()
                if (revokeChanged || revokeAction === empty) {
                    // Bound reference that DeviceList receives as a KFunction1 taking a Device.
                    val reference = viewModel::askRevoke
                    composerImpl.j0(reference)
                    revokeAction = reference
                }
                @Suppress("UNCHECKED_CAST")
                val onRevoke = revokeAction as KFunction1<Device, Unit>
                // DeviceList gets devices, the selection flag, highlightedIndex, listModifier and
                // the revoke callback.
                DeviceList(devices, selected, highlighted, this.listModifier, onRevoke, composerImpl, 3072)
                composerImpl.p(false)
            }
            // Runs once after whichever state branch ran, matching the column node begun before
            // the header.
            composerImpl.p(true)
        } else {
            // Taken when shouldCompose is false; the whole screen body, header included, is
            // skipped.
            composerImpl.S()
        }
    }
}
