package androidx.room

/**
 * The app's zero-argument lambdas that R8 merged into one class; [kind] picks the body.
 * 15: EpgSyncer's guide refresh clock; 17: the white label renewer's clock (epoch milliseconds).
 */
class k1_2(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? =
        when (kind) {
            15, 17 -> System.currentTimeMillis()
            else -> throw IllegalArgumentException("k1_2: kind $kind")
        }
}
