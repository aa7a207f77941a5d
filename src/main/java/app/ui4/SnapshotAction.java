/*
 * Two-argument lambda that redraws WeatherPanelKt.showWeather for a captured weather snapshot and
 * modifier, using the composer from its first argument. The mode 0 branch and the default branch
 * make the same call, so the mode does not change the output.
 */
package app.ui4;

import com.dorvivik.core.network.weather.WeatherSnapshot;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SnapshotAction implements Function2 {
    public final int mode;
    public final WeatherSnapshot snapshot;
    public final w0.m_2 modifier;
    public final int flags;

    public SnapshotAction(WeatherSnapshot snapshot, w0.m_2 modifier, int flags, int mode) {
        this.mode = mode;
        this.snapshot = snapshot;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int mode = this.mode;
        k0.m_2 composer = (k0.m_2) composerArg;
        ((Number) changedArg).intValue();
        switch (mode) {
            case 0: {
                // The stored flags, with bit 0 set, go through k0.b_2.r, so 2 becomes 3. The value
                // of the second argument is discarded.
                int changed = k0.b_2.r(flags | 1);
                WeatherPanelKt.showWeather(snapshot, modifier, composer, changed);
                break;
            }
            default: {
                int changed = k0.b_2.r(flags | 1);
                WeatherPanelKt.showWeather(snapshot, modifier, composer, changed);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
