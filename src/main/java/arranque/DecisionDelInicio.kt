package arranque

/** Lo que decide la comparación del inicio en cada vuelta: entrar comparado, entrar con lo guardado, fallar o seguir esperando. */
enum class DecisionDelInicio { ENTRAR_COMPARADO, ENTRAR_CON_LO_GUARDADO, FALLO, ESPERAR }
