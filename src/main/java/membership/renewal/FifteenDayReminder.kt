package membership.renewal

/** Aviso de renovación a 15 días. */
data class ReminderQuince(val dias: Int, val venceAt: String) : ReminderState() {
    /**
     * Prints the short state name, without the Reminder prefix.
     */
    override fun toString(): String = "Quince(dias=$dias, venceAt=$venceAt)"
}
