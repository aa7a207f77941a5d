/*
 * Gathers eight one-argument mappings behind a single function class: seven from
 * BackgroundSyncManager and one from NetworkModule. The selector set at construction decides, for
 * every call, which mapping runs and what the untyped argument is cast to.
 */
package com.dorvivik.core.network;

import com.dorvivik.core.model.UpstreamSeriesStream;
import com.dorvivik.core.model.UpstreamVodStream;
import com.dorvivik.core.network.cache.Recuento;

import java.util.Map;

import o8.c_2;

// One-argument function; switching_field picks which mapping it runs.
public final class NetworkMappingFunction implements c_2 {
    public final int switching_field;

    @Override // o8.c_2
    public final Object invoke(Object obj) {
        switch (this.switching_field) {
            case 0:
                return BackgroundSyncManager.describeRecuento((Recuento) obj);
            case 1:
                return BackgroundSyncManager.toSeriesEntity((UpstreamSeriesStream) obj);
            // Cases 2 and 5 both take a raw Map.Entry, and the cast checks no key or value types.
            case 2:
                return BackgroundSyncManager.describeEntry((Map.Entry) obj);
            case 3:
                return BackgroundSyncManager.movieCategoryKey((UpstreamVodStream) obj);
            case 4:
                return BackgroundSyncManager.toMovieEntity((UpstreamVodStream) obj);
            case 5:
                return BackgroundSyncManager.describeGroupedEntry((Map.Entry) obj);
            case 6:
                return BackgroundSyncManager.seriesCategoryKey((UpstreamSeriesStream) obj);
            // Selector 7 and any value outside 0 to 6 end here with a String cast. A wrong
            // selector paired with a non-String argument therefore shows up as a
            // ClassCastException, not as an error about the selector.
            default:
                return NetworkModule.hostnameLabel((String) obj);
        }
    }

    public NetworkMappingFunction(int switching_field) {
        this.switching_field = switching_field;
    }

}
