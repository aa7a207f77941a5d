package app.devicekey

/**
 * Resultado con la clave (o null) y si HAY que persistir ESTA derivada
 * ([persistDerived]).
 */
data class DerivedKeyOutcome(val key: String?, val persistDerived: Boolean) {
    /**
     * The key appears verbatim in this text, and a null key prints as "null".
     */
    override fun toString(): String = "Outcome(key=$key, persistDerived=$persistDerived)"
}
