/*
 * Implements a two-argument callback whose behaviour is fixed by kind. Kind 0 adds a name and an
 * integer to the PositionsHolder kept in trackedState. Any other kind emits an inactivity dialog
 * through the composer passed as the first argument. The dialog nests a box, a card column, a row
 * and a text column, and reads trackedState as a number of seconds to drive the countdown.
 */
package app.search

import app.ui4.AppColors
import app.ui4.ButtonVariant
import app.ui4.TextComposables
import app.ui4.UiComponents
import app.ui4.ColorUtils

/**
 * trackedState must hold a PositionsHolder for kind 0 and a Number for every other kind, so one
 * instance only works with the state type matching its kind; a wrong type fails at the cast.
 */
class InactivityLambda(
    private val trackedState: k0.d1_2,
    private val kind: Int,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val nombre = p1 as String
                val estado = p2 as Int
                val anterior = trackedState.value as PositionsHolder
                // Builds a new holder from the old positions plus the pair instead of changing the
                // old holder, so each call stores a different object in trackedState.
                trackedState.value = PositionsHolder(anterior.positions + (nombre to estado))
            }

            else -> {
                // In this mode the arguments are a composer and an int of change flags; any other
                // types fail at these casts.
                val composer = p1 as k0.q_2
                val changed = p2 as Int
                // Only the low two bits of changed feed the check: for changed = 2 the second
                // argument is false, for 3 it is true. When P returns false, composer.S() runs and
                // nothing is emitted.
                if (composer.P(changed and 1, (changed and 3) != 2)) {
                    // Full-screen box that centres the dialog card.
                    val fillMaxSize = androidx.compose.foundation.layout.d_2.c
                    val boxPolicy = v.o_2.d(w0.b_2.e)
                    val boxHash = composer.P
                    val boxLocals = composer.m()
                    val boxModifier = w0.n_2.b(composer, fillMaxSize)
                    val createNode = v1.e_2.b
                    // Each of the four nodes repeats one order: read the policy, hash, locals and
                    // modifier, call c0, pick l(createNode) or m0() by O, then apply the policy,
                    // the locals, the hash step and the modifier. The later nodes reuse the setter
                    // values read here.
                    composer.c0()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.m0()
                    }
                    val setPolicy = v1.e_2.e
                    k0.b_2.p(boxPolicy, composer, setPolicy)
                    val setLocals = v1.e_2.d
                    k0.b_2.p(boxLocals, composer, setLocals)
                    val setKeyHash = v1.e_2.f
                    // The hash step runs only when O is set or M() differs from the hash captured
                    // before c0.
                    if (composer.O || composer.M() != boxHash) {
                        i4.a_2.w(boxHash, composer, boxHash, setKeyHash)
                    }
                    val setModifier = v1.e_2.c
                    k0.b_2.p(boxModifier, composer, setModifier)
                    UiComponents.backdrop(0.0f, 0, 3, composer, null)
                    val shape = b0.e_2.b(14)
                    val modifier = w0.j_2.a
                    // The same shape value goes to both wrappers here and to the accent call
                    // below, so changing it changes all three.
                    val card = androidx.compose.foundation.a_2.b(
                        aa.d_2.n(
                            d8.h0_2.Y(androidx.compose.foundation.layout.d_2.j(modifier, 530), 30, shape, 0L, 0L, 28),
                            shape,
                        ),
                        AppColors.cardBackground,
                        d1.o_2.a,
                    )
                    val cardModifier = androidx.compose.foundation.layout.a_2.j(
                        q8.a_2.g(card, 0.75f, d1.s_2.b(ColorUtils.accentColor(), 0.28f), shape),
                        25,
                        24,
                    )
                    // Card column.
                    val top = v.i_2.b
                    val start = w0.b_2.m
                    val columnPolicy = v.t_2.a(top, start, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = w0.n_2.b(composer, cardModifier)
                    composer.c0()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.m0()
                    }
                    k0.b_2.p(columnPolicy, composer, setPolicy)
                    k0.b_2.p(columnLocals, composer, setLocals)
                    if (composer.O || composer.M() != columnHash) {
                        i4.a_2.w(columnHash, composer, columnHash, setKeyHash)
                    }
                    k0.b_2.p(columnModifier, composer, setModifier)
                    // Row with the countdown and the message.
                    val centerVertically = w0.b_2.k
                    val rowPolicy = v.g0_2.a(v.i_2.a, centerVertically, composer, 48)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = w0.n_2.b(composer, modifier)
                    composer.c0()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.m0()
                    }
                    k0.b_2.p(rowPolicy, composer, setPolicy)
                    k0.b_2.p(rowLocals, composer, setLocals)
                    if (composer.O || composer.M() != rowHash) {
                        i4.a_2.w(rowHash, composer, rowHash, setKeyHash)
                    }
                    k0.b_2.p(rowModifier, composer, setModifier)
                    // Progress is the raw seconds divided by 60 in float arithmetic, with no
                    // clamping: 75 gives 1.25 and -6 gives -0.1.
                    val progress = (trackedState.value as Number).toInt().toFloat() / 60
                    // For 75 seconds the label is "1:" followed by x8.n_2.Z(2, "15"); for -6, both
                    // the minute and the second parts come from 0.
                    val seconds = (trackedState.value as Number).toInt()
                    // Remaining time as minutes and seconds, negatives shown as zero.
                    UiComponents.countdown(
                        progress,
                        "${seconds.coerceAtLeast(0) / 60}:" +
                            x8.n_2.Z(2, (seconds.coerceAtLeast(0) % 60).toString()),
                        0.0f,
                        0L,
                        composer,
                        0,
                    )
                    r0.c_2.e(composer, androidx.compose.foundation.layout.d_2.j(modifier, 22))
                    // Text column.
                    val textPolicy = v.t_2.a(top, start, composer, 0)
                    val textHash = composer.P
                    val textLocals = composer.m()
                    val textModifier = w0.n_2.b(composer, modifier)
                    composer.c0()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.m0()
                    }
                    k0.b_2.p(textPolicy, composer, setPolicy)
                    k0.b_2.p(textLocals, composer, setLocals)
                    if (composer.O || composer.M() != textHash) {
                        i4.a_2.w(textHash, composer, textHash, setKeyHash)
                    }
                    k0.b_2.p(textModifier, composer, setModifier)
                    UiComponents.sectionLabel("INACTIVIDAD", 0L, null, composer, 6, 6)
                    r0.c_2.e(composer, androidx.compose.foundation.layout.d_2.e(modifier, 6))
                    TextComposables.text(
                        "La aplicaci\u00f3n se cerrar\u00e1 en breve", null, d1.s_2.c,
                        android.support.v4.media.session.c_2.L(19), i2.k_2.k, null, 0L, null,
                        android.support.v4.media.session.c_2.L(22), 0, false, 0, 0, null, null, null, composer,
                        200070, 6, 261074,
                    )
                    r0.c_2.e(composer, androidx.compose.foundation.layout.d_2.e(modifier, 7))
                    TextComposables.text(
                        "Pulsa cualquier bot\u00f3n para seguir.", null, AppColors.secondaryText,
                        android.support.v4.media.session.c_2.K(11.5), null, null, 0L, null,
                        android.support.v4.media.session.c_2.L(17), 0, false, 0, 0, null, null, null, composer,
                        3462, 6, 261106,
                    )
                    // The four p(true) calls match the four c0 calls above; the spacer and the
                    // button sit between the second and the third.
                    composer.p(true)
                    composer.p(true)
                    r0.c_2.e(composer, androidx.compose.foundation.layout.d_2.e(modifier, 18))
                    UiComponents.button("Seguir", ButtonVariant.PRINCIPAL, true, null, 0.0f, composer, 438, 24)
                    composer.p(true)
                    composer.p(true)
                } else {
                    composer.S()
                }
            }
        }
    }
}
