package tunel

/** Las esperas de la puerta de la VPN de la carga inicial. */
object PlanDelTunel {
    /**
     * Lo que espera cada intento a que el túnel conecte: tras el primero van 8 s, tras el segundo
     * 25 s (ya tarda), y el último acaba a los 480 s, el techo de la puerta.
     */
    val esperasMs: List<Long> = listOf(8_000L, 17_000L, 35_000L, 60_000L, 120_000L, 240_000L)
}
