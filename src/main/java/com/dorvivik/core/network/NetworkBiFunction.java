/*
 * Puts four two-argument mappings behind one function class, so one type can stand in for several
 * callbacks. The selector is fixed at construction and decides, on every invoke call, which static
 * helper runs and what types the untyped arguments are cast to.
 */
package com.dorvivik.core.network;

import com.dorvivik.core.model.UpstreamSeriesStream;
import com.dorvivik.core.network.cache.SeriesListado;

import o8.e_2;

// Two-argument function; switching_field picks which mapping it runs.
public final class NetworkBiFunction implements e_2 {
    public final int switching_field;

    @Override // o8.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.switching_field) {
            case 0:
                return EpgRepository$renovarSiToca$2.reportProgress((Float) obj, (String) obj2);
            case 1:
                return BackgroundSyncManager.toSyncProgress((Float) obj, (String) obj2);
            case 2:
                return BackgroundSyncManager.toUpdatedSeriesEntity((UpstreamSeriesStream) obj, (SeriesListado) obj2);
            // Any selector other than 0, 1 or 2 lands here, including negative values. The
            // argument order is reversed compared with the helper: the String arrives first and
            // the Integer second.
            default:
                String msg = (String) obj;
                return UpstreamRepository.describeCount((Integer) obj2, msg);
        }
    }

    public NetworkBiFunction(int switching_field) {
        this.switching_field = switching_field;
    }

}
