package guide

/** Qué se hace con una guía recién bajada frente a la vigente. */
enum class GuideReplaceMode {
    /** Vale: sustituye a la vigente. */
    SUSTITUIR,
    /** Cubre menos de la mitad de los canales que hoy tienen futuro: se descarta. */
    A_MEDIAS,
    /** No trae ningún programa futuro: se descarta. */
    VACIA,
}
