package keys

/** What a key does while the crash notice shows: close it, or be swallowed. */
enum class KeyDecision { CERRAR, TRAGAR }
