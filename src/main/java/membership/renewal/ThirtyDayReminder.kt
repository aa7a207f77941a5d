package membership.renewal

/** Aviso de renovación a 30 días. */
data class ReminderTreinta(val dias: Int, val venceAt: String) : ReminderState() {
    /**
     * Prints the short state name, without the Reminder prefix.
     */
    override fun toString(): String = "Treinta(dias=$dias, venceAt=$venceAt)"
}
