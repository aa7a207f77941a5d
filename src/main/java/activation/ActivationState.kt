package activation

/**
 * Estado de la pantalla del código: en reposo o comprobando ([SpecialKeyA]), rechazado ([Error]) o
 * aceptado ([SingleKey]).
 */
abstract class ActivationState
