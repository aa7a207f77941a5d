package membership.renewal

/** Aviso de renovación a 15 días. */
data class FifteenDayReminder(val days: Int, val expiresAt: String) : ReminderState() {
    /**
     * Prints the short state name, without the Reminder prefix.
     */
    override fun toString(): String = "Quince(dias=$days, venceAt=$expiresAt)"
}
