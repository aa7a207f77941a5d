/*
 * Has the same dispatch shape as CargadorBiInvoker but is keyed by a single long. Variant 0 hands
 * both Long arguments to Cargador.posicionFija, while the other variants treat the first argument
 * as an m_2 and call one of three methods with the key.
 */
package com.dorvivik.core.network.cargador;

import c8.z_2;

import app.catalog.CatalogComposablesKt;
import app.catalog.EpisodeUi;

import k0.m_2;

import search.SearchRouteKt;

public final class CargadorKeyedFunction implements o8.e_2 {
    public final int variant;
    public final long key;

    /**
     * This one-argument form always selects variant 0.
     */
    public CargadorKeyedFunction(long key) {
        this.variant = 0;
        this.key = key;
    }

    /**
     * The middle int is never read; only key and variant are kept.
     */
    public CargadorKeyedFunction(long key, int ignored, int variant) {
        this.variant = variant;
        this.key = key;
    }

    @Override
    public final Object invoke(Object a0, Object a1) {
        switch (this.variant) {
            case 0: {
                return Cargador.posicionFija(this.key, (Long) a0, (Long) a1);
            }
            case 1: {
                m_2 composer = (m_2) a0;
                ((Integer) a1).getClass();
                // No flags are stored here, unlike in CargadorBiInvoker, so the constant 1 is
                // always passed to k0.b_2.r.
                int changed = k0.b_2.r(1);
                CatalogComposablesKt.ClearCacheAction(this.key, composer, changed);
                return z_2.a;
            }
            case 2: {
                m_2 composer = (m_2) a0;
                ((Integer) a1).getClass();
                int changed = k0.b_2.r(1);
                EpisodeUi.drawElapsedSmall(this.key, composer, changed);
                return z_2.a;
            }
            default: {
                m_2 composer = (m_2) a0;
                ((Integer) a1).getClass();
                int changed = k0.b_2.r(1);
                SearchRouteKt.ActionButton(this.key, composer, changed);
                return z_2.a;
            }
        }
    }
}
