/*
 * Handles a call on the given chain through one of two NetworkModule helpers. Both helpers share
 * the same EtvNetworkHealthDetector, and the int fixed at construction picks which one runs.
 */
package com.dorvivik.core.network;

import com.dorvivik.core.network.health.EtvNetworkHealthDetector;

import s9.s_2;
import s9.t_2;

import w9.j_2;

// switching_field picks whether the player or the metadata client handles the call.
public final class NetworkHealthSelector implements s_2 {
    public final int switching_field;
    public final EtvNetworkHealthDetector detector;

    @Override // s9.s_2
    public final t_2 b(j_2 chain) {
        switch (this.switching_field) {
            case 0:
                return NetworkModule.viaPlayerClient(this.detector, chain);
            // Every selector other than 0 takes the metadata path, not only 1.
            default:
                return NetworkModule.viaMetadataClient(this.detector, chain);
        }
    }

    /**
     * The detector comes first and the selector second, the reverse of the field order.
     */
    public NetworkHealthSelector(EtvNetworkHealthDetector etvNetworkHealthDetector, int i) {
        this.switching_field = i;
        this.detector = etvNetworkHealthDetector;
    }
}
