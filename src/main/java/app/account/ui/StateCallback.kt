/*
 * A single-argument callback whose kind, fixed at construction, selects how each received value
 * reaches target. A value of the wrong type for that kind throws ClassCastException at the cast.
 */
package app.account.ui

class StateCallback(
    private val target: k0.d1_2<Any?>,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            // Kinds 0 to 4 store the value itself as a String.
            0 -> target.value = value as String
            1 -> target.value = value as String
            2 -> target.value = value as String
            3 -> target.value = value as String
            4 -> target.value = value as String
            // Kind 5, kinds 8 to 16, 18, 19 and any other number pass value and target to x0.a_2.f
            // instead of assigning.
            5 -> x0.a_2.f(value as b1.y_2, target)
            // The value is only type-checked here; target becomes true once the cast passes.
            6 -> { value as j5.f_2; target.value = true }
            7 -> target.value = (value as b1.y_2).a()
            8 -> x0.a_2.f(value as b1.y_2, target)
            9 -> x0.a_2.f(value as b1.y_2, target)
            10 -> x0.a_2.f(value as b1.y_2, target)
            11 -> x0.a_2.f(value as b1.y_2, target)
            12 -> x0.a_2.f(value as b1.y_2, target)
            13 -> x0.a_2.f(value as b1.y_2, target)
            14 -> x0.a_2.f(value as b1.y_2, target)
            15 -> x0.a_2.f(value as b1.y_2, target)
            16 -> x0.a_2.f(value as b1.y_2, target)
            17 -> target.value = (value as b1.y_2).a()
            18 -> x0.a_2.f(value as b1.y_2, target)
            19 -> x0.a_2.f(value as b1.y_2, target)
            else -> x0.a_2.f(value as b1.y_2, target)
        }
    }
}
