package app.player

/** Iconos de los controles del reproductor; StatusIconPainter los dibuja por su ordinal. */
enum class IconKind { RETROCESO, AVANCE, PAUSA, REPRODUCIR, SIGUIENTE, SUBTITULOS, FORMATO, CHECK }
