package cargainicial

/** Cómo acaba la puerta de la VPN de la carga inicial. */
enum class VpnGateResult {
    /** El túnel llegó a Connected. */
    CONECTADO,

    /** Se agotaron las esperas sin Connected. */
    TIMEOUT,

    /** Algún arranque del túnel lanzó un error. */
    FALLO_AL_ARRANCAR,
}
