package auth

/** Las clases de un 401 del panel. */
enum class AuthErrorKind { SIN_RED, VENCIDO, PENDIENTE, REVOCADO }

/** El `type` del problem+json de un 401. */
@JvmInline
value class AuthType(val type: String?)

/** Los tipos de 401 que tienen nombre. */
object AuthTypes {
    /** El panel no llega a la red de la cuenta. */
    val SIN_RED = AuthType("no-network")
}
