package membership.renewal

/** Aviso de renovación a 30 días. */
data class ThirtyDayReminder(val days: Int, val expiresAt: String) : ReminderState() {
    /**
     * Prints the short state name, without the Reminder prefix.
     */
    override fun toString(): String = "Treinta(dias=$days, venceAt=$expiresAt)"
}
