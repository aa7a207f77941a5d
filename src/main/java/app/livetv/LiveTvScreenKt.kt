/*
 * Builds the live TV screen. It collects the view model's UI state and exit-banner flows, works
 * out the notice and maintenance flags, and keeps the screen awake with the volume keys on the
 * music stream. It starts loading while no categories exist, then passes the state holders and
 * flags to LiveTvContent. Focus is requested again on resume, and after navigation changes while
 * the exit banner is hidden. AnimatedOverlay separately animates a reconnection panel with a
 * looping progress sweep.
 */
package app.livetv

import android.app.Activity
import android.media.AudioManager
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ThemeColors
import app.ui4.ThemeColors.primary as aquaLight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.material3.LocalTextStyle
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.core.network.panel.mantenimiento.SeccionDelServicio
import com.dorvivik.feature.epg.LiveTvViewModel
import kotlinx.coroutines.delay
import app.vpn.ChannelSource as OverlayType
import app.ui4.rememberMantenimientoActivo as findActiveMaintenance
import app.ui4.puedeEnviarAviso
import app.ui4.MaintenanceGate as showMaintenanceNotice
import app.ui4.puedeEnviarAhora as tipoDelEstado
import androidx.compose.ui.text.font.FontFamily.Companion.Monospace as labelFontFamily

val NAVIGATION_KEYS = setOf(NavKey.OK, NavKey.ATRAS, NavKey.MENU)

@Composable
fun LiveTvScreen(
    mode: Int,
    onBack: () -> Unit,
    model: LiveTvViewModel = hiltViewModel()
) {
    // Each flow is kept as a State holder as well as a delegated value, because the holders
    // themselves go to LiveTvContent, which reads them there.
    val uiStateHolder = model.uiState.collectAsState()
    val uiState by uiStateHolder
    val showExitBannerHolder = model.showExitBanner.collectAsState()
    val showExitBanner by showExitBannerHolder
    val context = LocalContext.current
    val focusRequester = remember { FocusRequester() }
    // The key is "canal:" plus the current channel's streamId, or null when there is no current
    // channel; the next call uses the same key.
    val temporaryCallReceiver = tipoDelEstado(
        TipoDeAviso.CANAL,
        uiState.currentChannel?.streamId?.let { "canal:$it" }
    )
    val puedeAvisarCanal = puedeEnviarAviso(
        TipoDeAviso.CANAL,
        uiState.currentChannel?.streamId?.let { "canal:$it" }
    )
    val puedeAvisarServicio = puedeEnviarAviso(
        TipoDeAviso.SERVICIO,
        "servicio:directo.lista"
    )
    // The channel notice needs all four conditions together: temporaryCallReceiver is true, the
    // mode is full screen, the info view is COMPLETA, and avisar is null.
    val showChannelNotice = temporaryCallReceiver &&
        uiState.nav.modo == ViewMode.PANTALLA_COMPLETA &&
        uiState.nav.info == AspectMode.COMPLETA &&
        uiState.avisar == null
    val lastKeyPressAt = remember { mutableLongStateOf(0L) }
    val menuVisible = remember { mutableStateOf(false) }

    // Segundos actuales, refrescados cada 15 s
    val nowSeconds = remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // The constant key starts this loop once when the screen enters composition and cancels it
    // when the screen leaves. Reading longValue below makes the screen recompose on each 15 s
    // tick.
    LaunchedEffect(15_000L) {
        while (true) {
            delay(15_000L)
            nowSeconds.longValue = System.currentTimeMillis() / 1000
        }
    }
    // Only whole seconds survive, and they are multiplied back by 1000 when passed on, so a clock
    // of 12_345 ms reaches LiveTvContent as 12_000 ms.
    val currentSeconds = nowSeconds.longValue

    // The first lookup passes no section plus the channel's streamId as text; the second passes
    // only the DIRECTO section.
    val mantenimiento = findActiveMaintenance(
        null,
        uiState.currentChannel?.streamId?.toString()
    )
    val mantenimientoDirecto = findActiveMaintenance(
        SeccionDelServicio.DIRECTO
    )

    // When this returns true the function stops here, so none of the effects below are registered
    // in that composition: volume stream, keep-screen-on, loading, lifecycle observer and focus.
    if (showMaintenanceNotice(SeccionDelServicio.DIRECTO, onBack)) return

    // Sets the hardware volume keys to the music stream; if the context is not an Activity,
    // nothing happens.
    LaunchedEffect(Unit) {
        (context as? Activity)?.volumeControlStream = AudioManager.STREAM_MUSIC
    }

    val activity = context as? Activity
    // Keeps the display awake while this screen is composed; onDispose clears the flag when it
    // leaves.
    DisposableEffect(Unit) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Loads while no category is there yet; re-keyed on that, so a list that empties loads again.
    val ready = uiState.categorias.isNotEmpty()
    LaunchedEffect(ready) {
        if (!ready) {
            model.load(context, mode)
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Forwards every lifecycle event to the model and also requests focus on ON_RESUME. Keyed on
    // the owner, so a new owner gets a new observer and onDispose detaches the old one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            model.onLifecycleEvent(event)
            if (event == Lifecycle.Event.ON_RESUME) {
                focusRequester.requestFocus()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Focus is requested after any change to the banner, mode, channel or list zone, but only
    // while the banner is hidden, so it is not pulled away while the banner shows.
    LaunchedEffect(showExitBanner, uiState.nav.modo, uiState.nav.canal, uiState.nav.zonaLista) {
        if (!showExitBanner) {
            focusRequester.requestFocus()
        }
    }

    // Remembered so the focused channel index survives recomposition; the State itself is passed
    // so LiveTvContent can write to it.
    val channelFocusIndex = remember { mutableIntStateOf(0) }
    // Derived from the holder, so readers recompose only when zonaLista changes, not on every
    // uiState emission.
    val focusZone = remember { derivedStateOf { uiStateHolder.value.nav.zonaLista } }
    // Everything inside LiveTvContent inherits TextStyle.Default instead of the surrounding text
    // style.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        LiveTvContent(
            focusRequester,
            uiStateHolder,
            showExitBannerHolder,
            true,
            model,
            onBack,
            channelFocusIndex,
            focusZone,
            puedeAvisarCanal,
            showChannelNotice,
            mantenimiento,
            currentSeconds * 1_000L,
            puedeAvisarServicio,
            mantenimientoDirecto,
        )
    }
}

/**
 * Entering fades in over 300 ms while sliding up from one full height below; leaving fades out
 * over 500 ms while sliding back down.
 */
@Composable
fun AnimatedOverlay(
    visible: Boolean,
    modifier: Modifier,
    type: OverlayType?
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(300)) + slideInVertically { it },
        exit = fadeOut(animationSpec = tween(500)) + slideOutVertically { it }
    ) {
        // A null type still animates, with empty content. The persistent-failure state adds the
        // manual retry and channel-change hint; any other state shows only the reconnecting label.
        if (type != null) {
            Column(
                Modifier.fillMaxWidth().padding(start = 192.dp, end = 192.dp, bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (type == OverlayType.INSISTIENDO) {
                    Text("El servicio de contenidos no responde \u00b7 Reintentando", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Pulsa OK para reintentar ahora \u00b7 \u25b2 \u25bc para cambiar de canal",
                        color = ThemeColors.neutral, fontSize = 10.sp, letterSpacing = 1.sp, fontFamily = labelFontFamily,
                    )
                } else {
                    Text("Reconectando\u2026", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                }
                Spacer(Modifier.height(8.dp))
                // The sweep runs linearly from 0 to 1 every 2000 ms and jumps back to 0.
                val sweep = rememberInfiniteTransition(label = "reconexion").animateFloat(
                    0f, 1f, infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Restart), label = "barrido",
                )
                // The track is 40% of the width and 4 dp tall, and its clip hides the bar outside
                // it. At sweep 0.5 the bar shifts by 0.3·(0.5·4.33−1) ≈ 0.35 of the track, so it
                // spans 0.35 to 0.65 and sits centred.
                Box(Modifier.fillMaxWidth(0.4f).height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.1f))) {
                    // The bar (0.3 of the track) enters hidden on the left and leaves hidden on the right.
                    Box(
                        Modifier.fillMaxWidth(0.3f).fillMaxHeight()
                            .graphicsLayer { translationX = size.width * (sweep.value * (1f / 0.3f + 1f) - 1f) }
                            .clip(RoundedCornerShape(2.dp)).background(aquaLight)
                    )
                }
            }
        }
    }
}
