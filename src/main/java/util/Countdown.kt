package util

/** Una cuenta atrás partida en horas, minutos y segundos, ya escritos con dos cifras. */
data class Countdown(val horas: String, val minutos: String, val segundos: String)
