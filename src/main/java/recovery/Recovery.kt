package recovery

import kotlinx.coroutines.flow.MutableStateFlow

/** Lo que hace el botón principal de una pantalla de error de la conexión. */
enum class RecoveryAction { DAR_PERMISO, ACTIVAR, REINICIAR_LA_APP }

/** Guías del centro de ayuda que las pantallas de error pueden ofrecer. */
enum class RecoveryGuide { CONEXION_CIFRADA }

/** Si el aviso de la conexión cifrada reintenta solo; encendido salvo que alguien lo apague. */
val autoReconnectEnabled = MutableStateFlow(true)
