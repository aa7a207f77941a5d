/*
 * Holds the settings screen's search state and passes all of it to SettingsScreenKt.clearSearch
 * when invoked. That state is three d1_2 states, an a9.d0_2 value, three lists and two c1_2
 * states. CityResetAction and ClearCacheAction make this same call after their own view model
 * steps.
 */
package app.settings;

import c8.Unit;

import java.util.ArrayList;
import java.util.List;

import k0.c1_2;
import k0.d1_2;
import o8.Function0;

public final class SectionRefreshAction implements Function0 {
    public final int variant;
    public final d1_2 firstState;
    public final a9.d0_2 dataSource;
    public final d1_2 secondState;
    public final d1_2 thirdState;
    public final List itemsA;
    public final ArrayList itemsB;
    public final List itemsC;
    public final c1_2 stateA;
    public final c1_2 stateB;

    public SectionRefreshAction(d1_2 firstState, a9.d0_2 dataSource, d1_2 secondState, d1_2 thirdState, List itemsA, ArrayList itemsB, List itemsC, c1_2 stateA, c1_2 stateB, int variant) {
        this.variant = variant;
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
        // stateA and stateB are read into locals before the switch, while the other fields are
        // read inside each call.
        int variant = this.variant;
        c1_2 stateA = this.stateA;
        c1_2 stateB = this.stateB;
        // Every variant, including values outside 0 to 2, makes the identical clearSearch call, so
        // the variant never changes what happens.
        switch (variant) {
            case 0:
                // The argument order must match clearSearch. The three d1_2 states share one type
                // and the two c1_2 states another, so swapping arguments of the same type would
                // still compile.
                SettingsScreenKt.clearSearch(this.firstState, this.dataSource, this.secondState, this.thirdState, this.itemsA, this.itemsB, this.itemsC, stateA, stateB);
                break;
            case 1:
                SettingsScreenKt.clearSearch(this.firstState, this.dataSource, this.secondState, this.thirdState, this.itemsA, this.itemsB, this.itemsC, stateA, stateB);
                break;
            case 2:
                SettingsScreenKt.clearSearch(this.firstState, this.dataSource, this.secondState, this.thirdState, this.itemsA, this.itemsB, this.itemsC, stateA, stateB);
                break;
            default:
                SettingsScreenKt.clearSearch(this.firstState, this.dataSource, this.secondState, this.thirdState, this.itemsA, this.itemsB, this.itemsC, stateA, stateB);
                break;
        }
        return Unit.INSTANCE;
    }
}
