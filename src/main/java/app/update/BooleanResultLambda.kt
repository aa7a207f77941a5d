/*
 * Calls owner with variant as a Boolean: 0 gives false, anything else true.
 */
package app.update

class BooleanResultLambda(val variant: Int, val owner: TestChannelCheck) {
    public suspend operator fun invoke(): Any? {
        return owner(variant != 0)
    }
}
