/*
 * Draws a full-screen version screen: a shaded backdrop, a header, a scrolling version history
 * list, an optional progress dialog, an update status line with one action button, an options
 * panel, and a test-program confirmation dialog. The caller owns every state holder. This function
 * reads isChecking, updateState, isTestBuild and showTestDialog to decide what to show, and passes
 * those holders, together with listState and testConfirmed, to helper functions that change them.
 * Click and list-content lambdas are wrapped in remember, so a new lambda is built only when its
 * listed keys change.
 */
package app.account.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.changelog.AppVersion
import app.ui4.ButtonStyle
import app.ui4.ColorPalette
import app.ui4.DimensionConstants
import app.ui4.PendingResultGate
import app.ui4.TextComposables
import app.ui4.UiComponents
import app.ui.list.TvLazyColumn
import app.update.UpdateAvailable
import app.update.UpdateChecking
import app.update.UpdateState
import app.update.UpdateUpToDate
import com.dorvivik.feature.update.UpdateCheckViewModel
import com.dorvivik.feature.update.UpdateViewModel

@Composable
fun VersionHistoryContent(
    progress: AppVersion?,
    scaffoldState: PendingResultGate,
    versions: List<*>,
    context: Context,
    checkViewModel: UpdateCheckViewModel,
    updateActions: EtvSecureHealthCheck,
    snackbarState: LazyListState,
    history: List<*>,
    currentVersion: String,
    latestVersion: UpdateAvailable?,
    listState: MutableIntState,
    updateViewModel: UpdateViewModel,
    isChecking: MutableState<Boolean>,
    updateState: MutableState<UpdateState?>,
    isTestBuild: MutableState<Boolean>,
    navigator: PendingResultGate,
    onEnterTest: State<*>,
    isEnteringTest: MutableState<Boolean>,
    showTestDialog: MutableState<Boolean>,
    testConfirmed: MutableState<Boolean>
) {
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorPalette.Primary)
            .drawBehind {
                // Draws a vertical gradient over the Primary background, from transparent at the
                // top to 35% black at the bottom, which darkens the lower part of the screen
                // behind the buttons.
                drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.35f))))
            }
    ) {
        UiComponents.lineHeader("VERSI\u00d3N")

        // The history column starts 75dp from the top and stops 96dp above the bottom. This leaves
        // room for the header above it and for the bottom-anchored status column below it, which
        // uses the same start inset and the same 260dp width.
        Column(
            modifier = Modifier
                .padding(start = DimensionConstants.IconSize, top = 75.dp, bottom = 96.dp)
                .width(260.dp)
                .fillMaxHeight()
        ) {
            TextComposables.Text(
                text = "HISTORIAL DE VERSIONES",
                color = ColorPalette.AccentBlue,
                fontSize = 8.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.9.sp
            )
            Spacer(Modifier.height(13.dp))

            // The list builder is rebuilt only when history, currentVersion, latestVersion or
            // versions changes. listState and scaffoldState are taken as they are when the lambda
            // is built and are not keys.
            val listContent: LazyListScope.() -> Unit = remember(history, currentVersion, latestVersion, versions) {
                { versionHistoryItems(history, currentVersion, latestVersion, versions, listState, scaffoldState) }
            }
            // The list's scroll position comes from the LazyListState passed in as snackbarState.
            TvLazyColumn(state = snackbarState, content = listContent)
        }

        // The progress dialog is composed only while progress is non-null. Its dismiss handler
        // passes versions and listState to dismissVersionProgress.
        if (progress != null) {
            val onDismiss: () -> Unit = remember(versions) {
                { dismissVersionProgress(versions, listState) }
            }
            VersionProgressDialog(progress, scaffoldState, onDismiss)
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = DimensionConstants.IconSize, bottom = DimensionConstants.BottomPadding - 4.dp)
                .width(260.dp)
        ) {
            // The check result is only shown once a check has been started
            val status = if (isChecking.value) updateState.value else null
            // The order of the branches matters. A test build shows its notice even while a check
            // is running or has a result; for example, isTestBuild true with an UpdateAvailable
            // status still shows the test message. When isChecking is false, status is null, so
            // neither the message nor its spacer appears. Any status type other than the three
            // named ones falls through to the retry message.
            val statusMessage = when {
                isTestBuild.value -> "Compilaci\u00f3n de prueba: no se descarga nada"
                status == null -> null
                status is UpdateChecking -> "Buscando\u2026"
                status is UpdateUpToDate -> "Tienes la \u00faltima versi\u00f3n"
                status is UpdateAvailable -> "Versi\u00f3n ${status.versionName} disponible"
                else -> "No se ha podido comprobar. Vuelve a intentarlo."
            }
            if (statusMessage != null) {
                TextComposables.Text(
                    text = statusMessage,
                    modifier = Modifier.padding(start = 4.dp),
                    color = ColorPalette.TextSecondary,
                    fontSize = 10.sp,
                    maxLines = 2
                )
                Spacer(Modifier.height(8.dp))
            }

            val targetVersion = latestVersion?.versionName
            // The handler receives the isTestBuild and isChecking holders themselves rather than
            // their values, so onUpdateButtonClick can read and set them when it runs.
            val onUpdateClick: () -> Unit = remember(latestVersion, updateActions, updateViewModel, checkViewModel) {
                {
                    onUpdateButtonClick(
                        latestVersion,
                        updateActions,
                        updateViewModel,
                        checkViewModel,
                        isTestBuild,
                        isChecking
                    )
                }
            }
            // With latestVersion versionName "2.1", the button reads "Actualizar a la 2.1" in
            // PRINCIPAL style. With latestVersion null, it reads "Buscar ahora" in CRISTAL style.
            UiComponents.ActionButton(
                if (targetVersion != null) "Actualizar a la ".plus(targetVersion) else "Buscar ahora",
                if (latestVersion != null) ButtonStyle.PRINCIPAL else ButtonStyle.CRISTAL,
                onUpdateClick,
                Modifier.onFocusChanged { }
            )
        }

        // The 350dp start inset puts the options panel to the right of the 260dp status column.
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = 350.dp,
                    end = DimensionConstants.IconSize,
                    bottom = DimensionConstants.BottomPadding - 10.dp
                )
        ) {
            VersionOptionsPanel {
                VersionOptions(
                    updateActions,
                    navigator,
                    onEnterTest,
                    context,
                    updateViewModel,
                    checkViewModel,
                    isEnteringTest,
                    showTestDialog
                )
            }
        }

        // The confirmation dialog is composed only while showTestDialog is true. It is opened by
        // changing that holder, which is passed into VersionOptions above.
        if (showTestDialog.value) {
            val onConfirm: () -> Unit = remember(context, checkViewModel, updateActions) {
                {
                    // Confirmation is handed to enterTestProgram along with the dialog, entering
                    // and confirmation flags, so that function decides how they change.
                    enterTestProgram(
                        context,
                        isEnteringTest,
                        showTestDialog,
                        testConfirmed,
                        checkViewModel,
                        updateActions
                    )
                }
            }
            // This remember has no keys, so the dismiss lambda is built once. Dismissing clears
            // both showTestDialog and testConfirmed, so a later opening of the dialog starts
            // unconfirmed.
            val onDismiss: () -> Unit = remember {
                {
                    showTestDialog.value = false
                    testConfirmed.value = false
                }
            }
            UiComponents.ConfirmDialog(
                "PROGRAMA DE PRUEBAS",
                "\u00bfEntrar en el programa de pruebas?",
                null,
                "Entrar en el programa",
                onConfirm,
                onDismiss,
                null,
                false,
                TestProgramDialogDefaults.icon
            )
        }
    }
}
