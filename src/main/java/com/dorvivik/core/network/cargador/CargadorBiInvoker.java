/*
 * Binds a long token and int flags into a two-argument invoke whose behavior is picked by variant.
 * Variant 0 passes both Long arguments to Cargador.sumarPosicion, while the other variants treat
 * the first argument as an m_2 and call a drawing method with the token.
 */
package com.dorvivik.core.network.cargador;

import app.ui4.AvisosUiKt;

import c8.z_2;

import app.catalog.EpisodeUi;

import k0.m_2;

public final class CargadorBiInvoker implements o8.e_2 {
    public final int variant;
    public final long token;
    public final int flags;

    public CargadorBiInvoker(long token, int flags, int variant) {
        this.variant = variant;
        this.token = token;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object a0, Object a1) {
        // Any variant other than 0 to 3, including negatives, falls to the default and calls
        // AvisosUiKt.drawSeparator.
        switch (this.variant) {
            case 0: {
                return Cargador.sumarPosicion(this.token, this.flags, (Long) a0, (Long) a1);
            }
            case 1: {
                // The Integer second argument is unboxed only to fail with NullPointerException on
                // null; its value is otherwise unused.
                m_2 composer = (m_2) a0;
                ((Integer) a1).intValue();
                // The low bit of flags is forced on before it goes through k0.b_2.r; for example,
                // flags 4 becomes 5.
                int changed = k0.b_2.r(this.flags | 1);
                EpisodeUi.drawElapsedLarge(this.token, composer, changed);
                return z_2.a;
            }
            case 2: {
                m_2 composer = (m_2) a0;
                ((Integer) a1).intValue();
                int changed = k0.b_2.r(this.flags | 1);
                EpisodeUi.drawElapsedTiny(this.token, composer, changed);
                return z_2.a;
            }
            case 3: {
                m_2 composer = (m_2) a0;
                ((Integer) a1).intValue();
                int changed = k0.b_2.r(this.flags | 1);
                EpisodeUi.drawElapsedMedium(this.token, composer, changed);
                return z_2.a;
            }
            default: {
                m_2 composer = (m_2) a0;
                ((Integer) a1).getClass();
                int changed = k0.b_2.r(this.flags | 1);
                AvisosUiKt.drawSeparator(this.token, composer, changed);
                return z_2.a;
            }
        }
    }
}
