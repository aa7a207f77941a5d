package app.backoff

/** Which link a connection failure lies on. */
enum class ConnectionKind { DNS, TUNEL, CONEXION_CIFRADA, PANEL, PROVEEDOR }
