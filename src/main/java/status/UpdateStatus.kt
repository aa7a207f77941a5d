package status

import androidx.compose.runtime.staticCompositionLocalOf
import app.update.IdleState
import app.update.PageRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** El estado de la comprobación de actualizaciones que ven las pantallas; en reposo si nadie lo da. */
val UpdateStatus = staticCompositionLocalOf<StateFlow<PageRequest>> { MutableStateFlow(IdleState.INSTANCE) }
