/*
 * An immutable snapshot of renewal state, from the stored expiry and 30-day notice flag to the
 * route panel and the end of the no-route period; changes go through copy.
 */
package membership.renewal

data class RenewalMemory(
    val expiresAt: String? = null,
    val thirtyDayNoticeSeen: Boolean = false,
    val response: RenewalResponse = RenewalResponse.NINGUNA,
    val requestedAt: String? = null,
    val panel: ModoRuta = ModoRuta.DESCONOCIDO,
    val noRouteUntilMs: Long = 0L,
) {
    override fun toString(): String {
        return "Memoria(venceAt=$expiresAt, aviso30Visto=$thirtyDayNoticeSeen, respuesta=$response, " +
            "pedidaAt=$requestedAt, panel=$panel, sinRutaHastaMs=$noRouteUntilMs)"
    }
}
