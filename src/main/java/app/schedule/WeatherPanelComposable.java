/*
 * Function2 that redraws HomeComposables.clockHeader with ten stored values, from city and
 * snapshot through modifier, whenever Compose invokes it with a Composer.
 */
package app.schedule;

import com.dorvivik.core.network.weather.WeatherSnapshot;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

public final class WeatherPanelComposable implements Function2 {
    public final String city;
    public final WeatherSnapshot snapshot;
    public final boolean loading;
    public final boolean error;
    public final String message;
    public final long timestamp;
    public final Modifier onRetry;
    public final String title;
    public final boolean expanded;
    public final Modifier modifier;

    /**
     * Arguments are stored into the ten fields in order, and each field reaches clockHeader in
     * that same order; the trailing int is dropped.
     */
    public WeatherPanelComposable(String str, WeatherSnapshot weatherSnapshot, boolean z, boolean z1, String str2, long j, Modifier modifier, String str3, boolean z2, Modifier modifier2, int i) {
        this.city = str;
        this.snapshot = weatherSnapshot;
        this.loading = z;
        this.error = z1;
        this.message = str2;
        this.timestamp = j;
        this.onRetry = modifier;
        this.title = str3;
        this.expanded = z2;
        this.modifier = modifier2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // A constant 1 is used as the changed flags; the invoke argument must be a non-null
        // Integer but is otherwise ignored.
        int updated = RecomposeScopeImplKt.updateChangedFlags(1);
        HomeComposables.clockHeader(this.city, this.snapshot, this.loading, this.error, this.message, this.timestamp, this.onRetry, this.title, this.expanded, this.modifier, composer, updated);
        return Unit.INSTANCE;
    }
}
