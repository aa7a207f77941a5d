/*
 * Draws one of six composable screens, chosen by a tab number fixed at construction. Each public
 * constructor sets that number and stores its arguments in five untyped slots. invoke casts those
 * slots back to the types that constructor accepted, then calls the matching composable. Tab 5
 * draws its own dialog in place instead of delegating. The casts only hold while each
 * constructor's slot order and types stay in step with its branch in invoke.
 */
package app.settings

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.search.KeyboardRows
import app.search.SearchScope
import app.search.VoiceInputLauncher
import app.search.filterChips
import app.splash.ActivationRoute
import app.ui.DialogKeyHandler
import app.ui.MainDialog
import app.ui.OverlayColor
import app.ui.ShieldLogo
import app.ui.Text
import app.ui.dialogBorderColor
import app.update.showUpdateError
import com.dorvivik.feature.splash.SplashViewModel
import com.dorvivik.feature.update.ErrorReason

/** Contenido componible de varias pantallas; [tab] elige cuál se dibuja. */
class SettingsContentLambda private constructor(
    private val tab: Int,
    private val onDismiss: () -> Unit,
    private val pendingMotive: Any?,
    private val liveState: Any?,
    private val movieKey: Any?,
    private val destinationAnime: Any?,
) {
    /**
     * Tab 4 keeps the error reason in pendingMotive. changed is accepted but not stored, as in
     * every constructor that takes it.
     */
    constructor(
        pendingMotive: ErrorReason,
        onDismiss: () -> Unit,
        liveState: () -> Unit,
        movieKey: Long?,
        destinationAnime: String?,
        changed: Int,
    ) : this(4, onDismiss, pendingMotive, liveState, movieKey, destinationAnime)

    /**
     * Tab 0 keeps the row in pendingMotive and its options in liveState. movieKey and
     * destinationAnime hold the two callbacks.
     */
    constructor(
        pendingMotive: ListRow,
        liveState: List<Option>,
        onDismiss: () -> Unit,
        movieKey: (Int) -> Unit,
        destinationAnime: (ListRow, Int) -> Unit,
        changed: Int,
    ) : this(0, onDismiss, pendingMotive, liveState, movieKey, destinationAnime)

    /**
     * Tab 2 declares its parameters in a different order from its slots. The query list goes to
     * liveState and an (Int) -> Unit goes to pendingMotive.
     */
    constructor(
        liveState: List<VoiceInputLauncher.Query>,
        movieKey: (Int) -> Unit,
        pendingMotive: (Int) -> Unit,
        onDismiss: () -> Unit,
        destinationAnime: () -> Unit,
        changed: Int,
    ) : this(2, onDismiss, pendingMotive, liveState, movieKey, destinationAnime)

    /**
     * Tab 1 keeps the scope in pendingMotive and the map in liveState.
     */
    constructor(
        pendingMotive: SearchScope,
        movieKey: (Int) -> Unit,
        liveState: Map<String, String?>,
        onDismiss: () -> Unit,
        destinationAnime: () -> Unit,
        changed: Int,
    ) : this(1, onDismiss, pendingMotive, liveState, movieKey, destinationAnime)

    /**
     * Tab 5 is the only constructor without changed. liveState becomes the title text, and
     * movieKey is passed to MainDialog as first.
     */
    constructor(
        onDismiss: () -> Unit,
        pendingMotive: MutableState<Boolean>,
        liveState: String,
        movieKey: String,
        destinationAnime: () -> Unit,
    ) : this(5, onDismiss, pendingMotive, liveState, movieKey, destinationAnime)

    /**
     * Tab 3 takes three plain callbacks plus the SplashViewModel, which goes in the last slot.
     */
    constructor(
        onDismiss: () -> Unit,
        pendingMotive: () -> Unit,
        liveState: () -> Unit,
        movieKey: () -> Unit,
        destinationAnime: SplashViewModel,
        changed: Int,
    ) : this(3, onDismiss, pendingMotive, liveState, movieKey, destinationAnime)

    /**
     * At runtime the casts only check the erased class. A List or Map with wrong element types, or
     * a lambda of the right arity but other parameter types, passes here and fails later when it
     * is used.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // The primary constructor is private, so tab can only be 0 to 5. That means the else
        // branch handles tab 5 alone.
        when (tab) {
            0 -> (pendingMotive as ListRow).settingRow(
                (liveState as List<Option>),
                onDismiss,
                (movieKey as (Int) -> Unit),
                (destinationAnime as (ListRow, Int) -> Unit),
            )

            1 -> (pendingMotive as SearchScope).filterChips(
                (movieKey as (Int) -> Unit),
                (liveState as Map<String, String?>),
                onDismiss,
                (destinationAnime as () -> Unit),
            )

            2 -> (liveState as List<VoiceInputLauncher.Query>).KeyboardRows(
                (movieKey as (Int) -> Unit),
                (pendingMotive as (Int) -> Unit),
                onDismiss,
                (destinationAnime as () -> Unit),
            )

            3 -> ActivationRoute(
                onDismiss,
                (pendingMotive as () -> Unit),
                (liveState as () -> Unit),
                (movieKey as () -> Unit),
                (destinationAnime as SplashViewModel),
            )

            4 -> (pendingMotive as ErrorReason).showUpdateError(
                onDismiss,
                (liveState as () -> Unit),
                (movieKey as Long?),
                (destinationAnime as String?),
            )

            else -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(OverlayColor.copy(alpha = 0.78f))
                    .onPreviewKeyEvent(
                        remember(onDismiss) { DialogKeyHandler(onDismiss, (pendingMotive as MutableState<Boolean>), 0) },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // This is a fixed 300 dp card, centered on the dimmed full-screen Box. The Box's
                // key handler is remembered per onDismiss, so a different pendingMotive state on
                // its own does not rebuild it.
                Column(
                    modifier = Modifier
                        .width(300.dp)
                        .background(Color(0xFF0D1210), RoundedCornerShape(14.dp))
                        .border(0.75.dp, dialogBorderColor().copy(alpha = 0.28f), RoundedCornerShape(14.dp))
                        .padding(horizontal = 22.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    ShieldLogo(40.dp)
                    Spacer(modifier = Modifier.height(13.dp))
                    // Here liveState must hold a String, which is the title given to the tab 5
                    // constructor.
                    Text(
                        text = (liveState as String),
                        color = Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(17.dp))
                    // onDismiss is used twice: as the Box key handler's callback and as this
                    // dialog's onClick, which has the fixed label "Seguir viendo".
                    MainDialog(
                        label = "Seguir viendo",
                        onClick = onDismiss,
                        first = (movieKey as String),
                        second = (destinationAnime as () -> Unit),
                    )
                }
            }
        }
    }
}
