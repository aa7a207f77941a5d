package sections

/** Secciones del inicio que se pueden volver a pedir si quedaron vacías. */
enum class HomeSection { PORTADA, FLASH_CINE, PELICULAS_RECOMENDADAS, SERIES_RECOMENDADAS, DOCUMENTAL, PROGRAMA_TV }
