/*
 * Captures a view model, a context and the settings screen's search state, and runs three steps in
 * order on each call. It first calls ciudadDelPerfil on the view model. It then enqueues weather
 * work through SettingsScreenKt with only the context given and the other three arguments null.
 * Finally it resets the search state.
 */
package app.settings;

import android.content.Context;

import c8.Unit;
import com.dorvivik.feature.home.settings.ConfiguracionViewModel;

import java.util.ArrayList;
import java.util.List;

import k0.c1_2;
import k0.d1_2;
import o8.Function0;

public final class CityResetAction implements Function0 {
    public final ConfiguracionViewModel viewModel;
    public final Context context;
    public final d1_2 firstState;
    public final a9.d0_2 dataSource;
    public final d1_2 secondState;
    public final d1_2 thirdState;
    public final List itemsA;
    public final ArrayList itemsB;
    public final List itemsC;
    public final c1_2 stateA;
    public final c1_2 stateB;

    public CityResetAction(ConfiguracionViewModel viewModel, Context context, d1_2 firstState, a9.d0_2 dataSource, d1_2 secondState, d1_2 thirdState, List itemsA, ArrayList itemsB, List itemsC, c1_2 stateA, c1_2 stateB) {
        this.viewModel = viewModel;
        this.context = context;
        this.firstState = firstState;
        this.dataSource = dataSource;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.itemsA = itemsA;
        this.itemsB = itemsB;
        this.itemsC = itemsC;
        this.stateA = stateA;
        this.stateB = stateB;
    }

    @Override // o8.Function0
    public final Object invoke() {
        // The nine arguments to clearSearch are the same set, in the same order, that
        // ClearCacheAction and SectionRefreshAction pass. Any change to that call's parameters
        // affects all three.
        this.viewModel.ciudadDelPerfil();
        SettingsScreenKt.enqueueWeatherWork(this.context, null, null, null);
        SettingsScreenKt.clearSearch(this.firstState, this.dataSource, this.secondState, this.thirdState, this.itemsA, this.itemsB, this.itemsC, this.stateA, this.stateB);
        return Unit.INSTANCE;
    }
}
