/*
 * Replays one of three drawing calls built from five untyped slots and an int. Mode 0 draws the
 * player screen and mode 1 the episode list screen, both from a ContentDetailUiState and three
 * callbacks. Mode 2 shows a reason dialog from three strings, a list and a Modifier. The first
 * constructor serves modes 0 and 1, and the second always sets mode 2.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import app.ui4.UiComponents;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SectionAction implements Function2 {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final int number;

    /**
     * content is declared as c8.c_2, but invoke casts it to Function1 in mode 0 and to o8.f_2 in
     * mode 1. The object must therefore also be of the type the chosen mode expects.
     */
    public SectionAction(ContentDetailUiState state, c8.c_2 content, Function0 firstAction, Function0 secondAction, Function0 thirdAction, int number, int mode) {
        this.mode = mode;
        this.first = state;
        this.second = content;
        this.third = firstAction;
        this.fourth = secondAction;
        this.fifth = thirdAction;
        this.number = number;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedFlags) {
        switch (this.mode) {
            case 0:
                ((Integer) changedFlags).getClass();
                // In modes 0 and 1, number is a flags word whose low bit is set first, so 4
                // becomes 5. The three Function0 slots are passed in constructor order.
                EpisodeUi.drawPlayerScreen((ContentDetailUiState) this.first, (Function1) this.second, (Function0) this.third, (Function0) this.fourth, (Function0) this.fifth, (Composer) composer, k0.b_2.r(this.number | 1));
                break;
            case 1:
                ((Integer) changedFlags).getClass();
                EpisodeUi.drawEpisodeListScreen((ContentDetailUiState) this.first, (o8.f_2) this.second, (Function0) this.third, (Function0) this.fourth, (Function0) this.fifth, (Composer) composer, k0.b_2.r(this.number | 1));
                break;
            default:
                ((Integer) changedFlags).getClass();
                // Mode 2 casts fourth to ArrayList and fifth to Modifier, matching the second
                // constructor. Here number goes to reasonDialog as a plain value, while the last
                // argument is fixed at k0.b_2.r(1).
                UiComponents.reasonDialog((String) this.first, (String) this.second, (String) this.third, (ArrayList) this.fourth, this.number, (Modifier) this.fifth, (Composer) composer, k0.b_2.r(1));
                break;
        }
        return Unit.INSTANCE;
    }

    public SectionAction(String title, String subtitle, String message, ArrayList items, int number, Modifier modifier, int flags) {
        this.mode = 2;
        this.first = title;
        this.second = subtitle;
        this.third = message;
        this.fourth = items;
        this.number = number;
        this.fifth = modifier;
    }
}
