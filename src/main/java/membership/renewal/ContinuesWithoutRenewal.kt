/*
 * A reminder state holding a day count and an expiry string.
 */
package membership.renewal

/** Aviso: sigue sin renovar. */
data class ContinuesWithoutRenewal(val days: Int, val expiresAt: String) : ReminderState() {
    override fun toString(): String = "SigueSinRenovar(dias=$days, venceAt=$expiresAt)"
}
