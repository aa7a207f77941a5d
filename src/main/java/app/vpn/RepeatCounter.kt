package app.vpn

/**
 * Contador por llave del numero de veces que se ha intentado el mismo contenido.
 *
 * Al cambiar de origen se olvidan todos los recuentos. [registerAttempt] devuelve `true`
 * justo en el tercer intento de la misma llave.
 */
internal object RepeatCounter {
    private val countsByKey = HashMap<String, Int>()
    private var lastSource: String? = null

    @Synchronized
    fun registerAttempt(key: String, source: String): Boolean {
        // A new source wipes every key's count, so attempts never carry over between sources.
        if (source != lastSource) {
            countsByKey.clear()
            lastSource = source
        }
        val n = (countsByKey[key] ?: 0) + 1
        countsByKey[key] = n
        // Only the third attempt returns true; the fourth and later return false.
        return n == 3
    }

    @Synchronized
    fun getCount(key: String): Int = countsByKey[key] ?: 0
}
