/*
 * Shows a one-row card with the number of days left. It is a three-argument composable lambda
 * whose first argument is the row scope. The text is chosen from days before any Compose work. The
 * body runs only when composer.P accepts the change bits; otherwise composer.S is called. Inside
 * the body, the row policy, locals, key hash and modifier are applied in that order. Then an
 * element filled with ColorPalette.accent and the text in ColorPalette.accentText are emitted.
 */
package app.ui2

import app.shared.SharedCalls
import app.ui4.ColorPalette
import app.ui4.TextComposables

// Tarjeta con los días que quedan; con 0 días muestra "Vence hoy".
class DaysLeftCard(
    val days: Int,
) : Function3<v.v_2, k0.Composer, Int, Unit> {
    override fun invoke(TarjetaLinea: v.v_2, m: k0.Composer, changed: Int) {
        // Only 0 and 1 get their own wording, and every other value uses the plural form. For
        // example, days=5 gives "Quedan 5 días".
        val texto = if (days == 0) "Vence hoy" else if (days == 1) "Queda 1 día" else "Quedan $days días"
        // Bits 0 and 4 of changed are compared with 16. changed=16 masks to 16 and gives false,
        // while changed=17 masks to 17 and changed=0 masks to 0, so both give true.
        val parametersChanged = (changed and 0x11) != 16
        val flags = changed and 1
        val composer = m as k0.q_2
        if (composer.P(flags, parametersChanged)) {
            val modifier = w0.j_2.a
            r0.c_2.e(composer, androidx.compose.foundation.layout.d_2.e(modifier, 12))
            val rowPolicy = v.g0_2.a(v.i_2.a, w0.b_2.k, composer, 48)
            val keyHash = composer.P
            val localMap = composer.m()
            val materialized = w0.n_2.b(composer, modifier)
            val factory = v1.e_2.b
            composer.c0()
            if (composer.O) {
                composer.l(factory)
            } else {
                composer.m0()
            }
            k0.b_2.p(rowPolicy, composer, v1.e_2.e)
            k0.b_2.p(localMap, composer, v1.e_2.d)
            val setHash = v1.e_2.f
            // The key hash is written again when composer.O is set or when the stored value read
            // by M no longer equals keyHash.
            if (composer.O || composer.M() != keyHash) {
                SharedCalls.updateKeyHash(keyHash, composer, keyHash, setHash)
            }
            k0.b_2.p(materialized, composer, v1.e_2.c)
            v.o_2.a(
                androidx.compose.foundation.a_2.b(
                    aa.d_2.n(androidx.compose.foundation.layout.d_2.h(modifier, 8), b0.e_2.a),
                    ColorPalette.accent,
                    d1.o_2.a,
                ),
                composer,
                0,
            )
            r0.c_2.e(composer, androidx.compose.foundation.layout.d_2.j(modifier, 9))
            TextComposables.styledText(
                texto, null, ColorPalette.accentText, android.support.v4.media.session.c_2.L(13), i2.k_2.i, null,
                0L, null, 0L, 0, false, 0, 0, null, null, null, composer, 200064, 0, 262098,
            )
            composer.p(true)
        } else {
            composer.S()
        }
    }
}
