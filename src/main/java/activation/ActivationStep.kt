package activation

/**
 * Paso del aprovisionamiento tras el código: en curso o listo ([NavKey]), a la espera del permiso
 * del VPN ([ReadyState]) o con error ([ActivationErrorState]).
 */
abstract class ActivationStep
