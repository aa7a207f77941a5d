package schedule

/** Un programa de la guía corta de un canal; inicio y fin en segundos. */
data class Broadcast(val title: String, val start: Long, val end: Long)
