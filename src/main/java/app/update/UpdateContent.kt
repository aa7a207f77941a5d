/*
 * Draws the update overlay: a full-screen dark scrim that holds the focus while shown, with one
 * dialog inside picked from the current download state. onFocusChanged records focus in
 * room.active. The LaunchedEffect asks for focus again whenever it is lost while visible, so key
 * input keeps reaching the dialog. Each dialog button calls the matching UpdateViewModel action.
 */
package app.update

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import app.ui4.ColorPalette
import com.dorvivik.feature.update.DownloadingDialog
import app.update.UpdateStateHolder as DeviceIdentitySourceImpl
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.graphics.Color.Companion.Black as ScrimColor
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.UpdateViewModel

/**
 * room supplies the focus requester and the active flag shared by the effect and the focus
 * callback.
 */
class UpdateContent(
    val room: DeviceIdentitySourceImpl,
    val visible: Boolean,
    val modifier: Modifier,
    val apkName: String?,
    val viewModel: UpdateViewModel,
    val downloadState: MutableState<DownloadState>,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Reading the value during composition makes focus changes recompose this content and
        // restart the effect through key2.
        val active: Boolean = room.active.value

        // When active drops from true to false while visible, the key change restarts the effect,
        // which then requests focus again.
        LaunchedEffect(
            key1 = visible,
            key2 = active,
            block = remember(visible, room) {
                // While shown, the dialog takes the focus back whenever it has lost it.
                val block: suspend CoroutineScope.() -> Unit = {
                    if (visible && !room.active.value) runCatching { room.focusRequester.requestFocus() }
                }
                block
            },
        )

        // focusRequester and onFocusChanged sit before focusable, so requests and focus reports
        // apply to this box's own focus target. The caller's modifier is added last and cannot
        // reorder them.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ScrimColor.copy(alpha = 0.85f))
                .focusGroup()
                .focusRequester(room.focusRequester)
                .onFocusChanged(
                    remember(room) {
                        { focus: androidx.compose.ui.focus.FocusState -> room.active.value = focus.hasFocus }
                    },
                )
                .focusable()
                .then(
                    modifier,
                ),
        ) {
            // Each change of downloadState.value recomposes the box. ReadyToInstall wraps
            // instalar(true) in a remembered lambda that returns Unit and stays the same across
            // recompositions.
            when (val state = downloadState.value) {
                // Idle shows no dialog, but the scrim and focus handling still apply.
                DownloadState.Idle -> Unit

                // Permission checking and the later SHA-256 check share the progress dialog and
                // differ only in title and text.
                DownloadState.CheckingPermissions -> UpdateDialogs.ProgressDialog(
                    "PREPARANDO",
                    "Preparando la descarga…",
                    apkName,
                    viewModel::cancelarDescarga,
                )

                DownloadState.RequestingPermissions -> UpdateDialogs.PermissionDialog(
                    viewModel::abrirAjustesDelPermiso,
                    viewModel::cerrarError,
                )

                is DownloadState.Downloading -> {
                    // Downloading hands the whole state object to DownloadingDialog, unlike the
                    // other branches.
                    DownloadingDialog(
                        state,
                        apkName,
                        viewModel::seguirUsando,
                        viewModel::cancelarDescarga,
                    )
                }

                DownloadState.VerifyingSha256 -> UpdateDialogs.ProgressDialog(
                    "COMPROBANDO",
                    "Comprobando la descarga…",
                    apkName,
                    viewModel::cancelarDescarga,
                )

                is DownloadState.ReadyToInstall -> UpdateDialogs.ReadyToInstallDialog(
                    state.apkFile.absolutePath,
                    apkName,
                    remember(viewModel) { { viewModel.instalar(true); Unit } },
                    viewModel::seguirUsando,
                )

                is DownloadState.Error -> UpdateDialogs.ErrorDialog(
                    state.reason,
                    viewModel::reintentar,
                    viewModel::cerrarError,
                    state.faltanMb,
                    state.codigo,
                )
            }
        }
    }
}
