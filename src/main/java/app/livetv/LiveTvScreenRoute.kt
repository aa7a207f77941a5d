package app.livetv

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dorvivik.feature.epg.LiveTvViewModel

/**
 * El directo con un view model ya creado, dentro de [modifier] (app/ui2/ScreenLambda2, kind 3):
 * LiveTvScreen sin canal pedido (-1: el canal de inicio); volver al inicio es la vuelta atrás de la actividad.
 */
@Composable
fun liveTvScreen(vm: LiveTvViewModel, modifier: Modifier) {
    val atras = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Box(modifier) { LiveTvScreen(-1, { atras?.onBackPressed() }, vm) }
}
