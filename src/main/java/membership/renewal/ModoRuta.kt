package membership.renewal

/** Lo que se sabe de la ruta de renovación del panel. */
enum class ModoRuta { DESCONOCIDO, CON_RUTA, SIN_RUTA, SIN_FECHA }
