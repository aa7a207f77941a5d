package membership.renewal

/** Cómo acabó el envío de una petición de renovación o baja al panel. */
enum class ResultadoEnvio {
    /** El panel la aceptó. */
    HECHO,

    /** El panel ya tenía la renovación de este periodo. */
    YA_RENOVADA,

    /** El panel la rechazó para siempre: no se vuelve a mandar. */
    DESCARTADA,

    /** No llegó (sin red, sin sesión o panel caído): vuelve a la cola. */
    A_LA_COLA,
}
