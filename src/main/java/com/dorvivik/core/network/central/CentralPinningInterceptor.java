/*
 * Interceptor that casts its chain to x9.f_2 and returns CentralPinning.intercept's result; any
 * other chain type throws ClassCastException.
 */
package com.dorvivik.core.network.central;

import s9.b0_2;
import s9.c0_2;
import s9.r0_2;

import x9.f_2;

/** Interceptor que delega en CentralPinning. */
public final class CentralPinningInterceptor implements c0_2 {
    @Override
    public final r0_2 intercept(b0_2 chain) {
        return CentralPinning.intercept((f_2) chain);
    }
}
