/*
 * Holds two shared BooleanResultLambda slots, null until assigned, with writes visible across
 * threads.
 */
package app.update

object CachedLambdas {
    @Volatile
    public var cachedFalseLambda: BooleanResultLambda? = null
    @Volatile
    public var cachedTrueLambda: BooleanResultLambda? = null
}
