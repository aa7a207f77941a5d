package app.player

import android.content.Context
import android.graphics.PixelFormat
import android.view.SurfaceView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.unit.IntSize
import com.dorvivik.feature.player.PlayerViewModel

/**
 * Crea el [SurfaceView] transparente, superpuesto al video, que se entrega al
 * [PlayerViewModel] para pintar los subtítulos del reproductor de respaldo.
 */
internal class PlayerOverlayContent(private val viewModel: PlayerViewModel) : (Context) -> android.view.View {
    override fun invoke(context: Context): android.view.View {
        return SurfaceView(context).apply {
            // A transparent format lets the video show through everywhere except where subtitles
            // are drawn.
            holder.setFormat(PixelFormat.TRANSPARENT)
            // Places this surface above the video surface but still below the window's own views.
            setZOrderMediaOverlay(true)
            // The overlay never takes focus, so it cannot take key focus from the player controls.
            isFocusable = false
            isFocusableInTouchMode = false
            // The view model receives the surface only after its format and z-order are set.
            viewModel.attachFallbackSubtitulos(this)
        }
    }
}

/** Crea el [SurfaceView] que se entrega al [PlayerViewModel] como superficie de video de respaldo. */
internal class FallbackSurfaceContent(private val viewModel: PlayerViewModel) : (Context) -> android.view.View {
    override fun invoke(context: Context): android.view.View {
        return SurfaceView(context).apply {
            isFocusable = false
            isFocusableInTouchMode = false
            viewModel.attachFallbackSurface(this)
        }
    }
}

/** Informa al [PlayerViewModel] del tamaño medido de la superficie de respaldo. */
internal class FallbackSurfaceSizeListener(private val viewModel: PlayerViewModel) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        viewModel.alMedirLaSuperficieDelRespaldo(size.width, size.height)
    }
}

/** Efecto que avisa al [PlayerViewModel] cuando la superficie de respaldo sale de la composición. */
internal class FallbackSurfaceDisposer(private val viewModel: PlayerViewModel) :
    (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The surface is detached when this effect leaves the composition.
        return scope.onDispose { viewModel.detachFallbackSurface() }
    }
}
