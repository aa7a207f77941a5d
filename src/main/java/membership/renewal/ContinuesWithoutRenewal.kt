package membership.renewal

/** Aviso: sigue sin renovar. */
data class ReminderSigueSinRenovar(val dias: Int, val venceAt: String) : ReminderState() {
    /**
     * Prints the short state name, without the Reminder prefix.
     */
    override fun toString(): String = "SigueSinRenovar(dias=$dias, venceAt=$venceAt)"
}
