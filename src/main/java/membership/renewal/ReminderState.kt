package membership.renewal

/** Aviso de renovación que toca mostrar al abrir: a 30 días, a 15 días o sigue sin renovar. */
sealed class ReminderState
