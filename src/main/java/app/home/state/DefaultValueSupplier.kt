package app.home.state

/**
 * Suppliers of default values, chosen by [kind]: 18 the wall clock in ms (BackoffPolicy), 24 a
 * random fraction in [0, 1) for the retry jitter (ScreenRecovery). No caller reads a value of
 * another kind, which gives 0.
 */
class DefaultValueSupplier(val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        18 -> System.currentTimeMillis()
        24 -> Math.random()
        else -> 0
    }
}
