package app.vpn

/** Resultado de la decision: el escalon a aplicar y, si procede, que vetar. */
internal data class Decision(
    val escalon: Escalation,

    val vetar: String? = null
)
