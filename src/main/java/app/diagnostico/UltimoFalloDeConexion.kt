package app.diagnostico

import app.backoff.ConnectionKind

/** La causa del último fallo de conexión diagnosticado y cuándo se diagnosticó (ms); null si no hubo ninguno. */
@Volatile
var ultimoFalloDeConexion: Pair<ConnectionKind, Long>? = null
