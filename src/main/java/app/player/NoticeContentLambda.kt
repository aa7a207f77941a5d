/*
 * Implements a one-argument composable whose body is one of five layouts, chosen by caseIndex and
 * built from four untyped captures that each branch casts to the types it expects. The caller must
 * pass the captures in the order and types of the branch it selects, since a mismatch fails at the
 * cast when the content is composed. Branches 0 and 1 read MutableState values during composition,
 * so they recompose when those states change. Branch 2 emits two buttons into the caller's layout,
 * branch 3 wraps NoticeDialogContent, and every other index builds a panel of recommendation
 * cards.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.animation.AnimatableState
import app.ui2.StateSetterLambda
import app.ui.ActionCard
import app.ui.ButtonState
import app.ui.Dimens
import app.ui.OptionFocusLambda
import app.ui.Palette
import app.ui.PanelText
import app.ui.RecommendItem
import app.ui.TextStyles
import app.ui.accentColor
import app.ui.button.ButtonStyle
import app.ui.button.PanelButton
import kotlinx.coroutines.CoroutineScope

/**
 * Composable content whose body is chosen by [caseIndex]; the captured values depend on the case.
 */
class NoticeContentLambda(
    val capture1: Any?,
    val capture2: Any?,
    val capture3: Any?,
    val capture4: Any?,
    val caseIndex: Int,
) : @Composable (Any?) -> Unit {
    @Composable
    override fun invoke(p1: Any?) {
        // Any caseIndex outside 0 to 3, negative values included, falls to the recommendation
        // panel in the else branch.
        when (caseIndex) {
            0 -> {
                // Each cast checks only the raw class, so a capture of the wrong class throws
                // ClassCastException here, while a wrong MutableState type argument surfaces only
                // where its value is used.
                val animatableState = capture1 as AnimatableState
                val uiState = capture2 as MutableState<RuntimePlayerUiState>
                val visibleState = capture3 as MutableState<Boolean>
                val selectionState = capture4 as MutableState<Any?>
                Box(modifier = Modifier.fillMaxSize()) {
                    // Reading uiState.value and visibleState.value here makes the list recompose
                    // when either changes. The setter is remembered without keys, so it is built
                    // once and keeps the selectionState from the first composition.
                    ScrollList(
                        uiState.value,
                        visibleState.value,
                        animatableState,
                        remember { StateSetterLambda(selectionState, 26) },
                    )
                }
            }
            1 -> {
                val scope = capture1 as CoroutineScope
                val uiState = capture2 as MutableState<RuntimePlayerUiState>
                val optionState = capture3 as MutableState<QuickOption>
                val focusState = capture4 as MutableState<OverlayFocus>
                Box(modifier = Modifier.fillMaxSize()) {
                    // FocusedItem gets plain values rather than the states, so it only sees new
                    // values when this branch recomposes.
                    FocusedItem(uiState.value, scope, optionState.value, focusState.value)
                }
            }
            2 -> {
                val onRefresh = capture1 as () -> Unit
                val refreshButtonState = capture2 as ButtonState
                val onClick = capture3 as () -> Unit
                val acceptButtonState = capture4 as ButtonState
                // The buttons have no container of their own, so their arrangement comes from the
                // layout this content is invoked in; the refresh button comes first.
                PanelButton(
                    text = "Generar código nuevo",
                    style = ButtonStyle.PRINCIPAL,
                    onClick = onRefresh,
                    state = refreshButtonState,
                )
                PanelButton(
                    text = "Aceptar",
                    style = ButtonStyle.CRISTAL,
                    onClick = onClick,
                    state = acceptButtonState,
                )
            }
            3 -> {
                val onClick = capture1 as () -> Unit
                val titlePrefix = capture2 as String
                val text = capture3 as String
                val initialValue = capture4 as () -> Unit
                // altResult starts false and survives recomposition; NoticeDialogContent receives
                // the MutableState itself, not a snapshot of its value.
                val altResult = remember { mutableStateOf(false) }
                // Providing TextStyle.Default stops a text style set by an enclosing provider from
                // reaching the dialog's text.
                CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
                    NoticeDialogContent(onClick, altResult, titlePrefix, text, initialValue)
                }
            }
            else -> {
                val title = capture1 as String
                val subtitle = capture2 as String?
                val items = capture3 as List<RecommendItem>
                val focusRequester = capture4 as FocusRequester
                // A shared horizontal inset lines up the title, subtitle and hint, while this
                // column gives the item cards no horizontal inset.
                val horizontalPadding = 18.dp
                Column(
                    modifier = Modifier
                        .width(380.dp)
                        .clip(RoundedCornerShape(Dimens.panelCorner))
                        .background(Palette.panelBackground.copy(alpha = 0.97f))
                        .border(1.dp, accentColor.copy(alpha = 0.25f), RoundedCornerShape(Dimens.panelCorner))
                        .padding(vertical = 14.dp),
                ) {
                    // Title and subtitle are each held to a single line with an ellipsis, so long
                    // text cannot push the cards down.
                    PanelText(
                        text = title.uppercase(),
                        modifier = Modifier.padding(horizontal = horizontalPadding),
                        color = accentColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyles.base.copy(fontSize = 11.sp, letterSpacing = 2.sp),
                    )
                    // With no subtitle, both the text and its 2 dp spacer are dropped, leaving
                    // only the 10 dp gap under the title.
                    if (subtitle != null) {
                        Spacer(modifier = Modifier.height(2.dp))
                        PanelText(
                            text = subtitle,
                            modifier = Modifier.padding(horizontal = horizontalPadding),
                            color = Palette.textSecondary,
                            fontSize = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    items.forEachIndexed { index, item ->
                        // Only the first option takes the panel's initial focus.
                        val itemModifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier
                        // The focus callback is remembered by index and items, so a new
                        // OptionFocusLambda is built only when one of them changes, not on every
                        // recomposition.
                        ActionCard(
                            item,
                            itemModifier.onFocusChanged(remember(index, items) { OptionFocusLambda(index, 0, items) }),
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    PanelText(
                        text = "ATRÁS para cerrar",
                        modifier = Modifier.padding(horizontal = horizontalPadding),
                        color = Palette.textHint,
                        style = TextStyles.base.copy(fontSize = 10.sp, letterSpacing = 1.sp),
                    )
                }
            }
        }
    }
}
