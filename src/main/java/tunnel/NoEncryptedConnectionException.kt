package tunnel

import java.io.IOException

/**
 * Una conexión que la puerta de red corta porque no iría por el túnel cifrado. El mensaje
 * lleva la capa y el host ("dns panel", "http ?").
 */
class NoEncryptedConnectionException(message: String) : IOException(message)
