package activation

/**
 * Paso del aprovisionamiento tras el código: en curso ([NavKey]), listo ([ReadyState]) o con error
 * ([ActivationErrorState]).
 */
abstract class ActivationStep
