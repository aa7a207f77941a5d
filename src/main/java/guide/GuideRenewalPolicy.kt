package guide

/** Cuándo hay que volver a bajar la guía de programación. */
object GuideRenewalPolicy {

    /** Horas de guía por delante por debajo de las cuales se renueva. */
    const val HORAS_MINIMAS = 12L

    /**
     * true sin programas futuros, sin fin conocido, o cuando lo guardado acaba en menos de
     * [HORAS_MINIMAS] desde [ahoraS] (segundos).
     */
    fun needsRenewal(programasFuturos: Int, ultimoFinS: Long?, ahoraS: Long): Boolean =
        programasFuturos <= 0 || ultimoFinS == null || ultimoFinS - ahoraS < HORAS_MINIMAS * 3600
}
