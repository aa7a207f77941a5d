/*
 * The seven shared instances each fix kind. On invoke, each reads a long from the d1.s_2 first
 * argument and merges a flag word from the third argument with a Composer.changed check. It then
 * either draws a composable with that long or skips to the group end. Kind 0 draws the large
 * elapsed view, kinds 1 and 6 the tiny one, 2 and 4 the medium one, and 3 and 5 a separator. kind
 * is final, so an instance behaves the same on every call.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import app.ui4.AvisosUiKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Composable slot bodies shared by {@link ComposableConstants}; {@code kind} selects what is drawn.
 */
public final class SwitchedFunction3 implements Function3 {
    /**
     * Slots 0 to 6 cover every case of the switch, and Slot6 reaches the default branch.
     */
    public static final SwitchedFunction3 Slot0 = new SwitchedFunction3(0);
    public static final SwitchedFunction3 Slot1 = new SwitchedFunction3(1);
    public static final SwitchedFunction3 Slot2 = new SwitchedFunction3(2);
    public static final SwitchedFunction3 Slot3 = new SwitchedFunction3(3);
    public static final SwitchedFunction3 Slot4 = new SwitchedFunction3(4);
    public static final SwitchedFunction3 Slot5 = new SwitchedFunction3(5);
    public static final SwitchedFunction3 Slot6 = new SwitchedFunction3(6);
    /**
     * Read on every invoke. Any value outside 0 to 5 draws the tiny elapsed view.
     */
    public final int kind;

    public SwitchedFunction3(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                // The first argument must be a d1.s_2, the second a ComposerImpl and the third a
                // Number, or the casts throw.
                long j = ((d1.s_2) obj).a_3;
                Composer composer = (Composer) obj2;
                int intValue = ((Number) obj3).intValue();
                // When the bits in mask 6 are both clear, the flags gain 4 if Composer.changed
                // reports the long as different from the remembered value, and 2 otherwise.
                // Incoming 0 with a changed long becomes 4.
                if ((intValue & 6) == 0) {
                    intValue = (((ComposerImpl) composer).changed(j) ? 4 : 2) | intValue;
                }
                // Drawing runs when P returns true, and otherwise skipToGroupEnd runs. P's second
                // argument is false only when the masked value equals 18, for example incoming 16
                // with an unchanged long gives 16|2, which is 18.
                if (((ComposerImpl) composer).P(intValue & 1, (intValue & 19) != 18)) {
                    // Only bits 2, 4 and 8 (mask 14) are forwarded, so a flag word of 22 forwards
                    // 6.
                    EpisodeUi.drawElapsedLarge(j, composer, intValue & 14);
                } else {
                    ((ComposerImpl) composer).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                long j2 = ((d1.s_2) obj).a_3;
                Composer composer2 = (Composer) obj2;
                int intValue2 = ((Number) obj3).intValue();
                if ((intValue2 & 6) == 0) {
                    intValue2 = (((ComposerImpl) composer2).changed(j2) ? 4 : 2) | intValue2;
                }
                if (((ComposerImpl) composer2).P(intValue2 & 1, (intValue2 & 19) != 18)) {
                    EpisodeUi.drawElapsedTiny(j2, composer2, intValue2 & 14);
                } else {
                    ((ComposerImpl) composer2).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                long j3 = ((d1.s_2) obj).a_3;
                Composer composer3 = (Composer) obj2;
                int intValue3 = ((Number) obj3).intValue();
                if ((intValue3 & 6) == 0) {
                    intValue3 = (((ComposerImpl) composer3).changed(j3) ? 4 : 2) | intValue3;
                }
                if (((ComposerImpl) composer3).P(intValue3 & 1, (intValue3 & 19) != 18)) {
                    EpisodeUi.drawElapsedMedium(j3, composer3, intValue3 & 14);
                } else {
                    ((ComposerImpl) composer3).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 3:
                long j4 = ((d1.s_2) obj).a_3;
                Composer composer4 = (Composer) obj2;
                int intValue4 = ((Number) obj3).intValue();
                if ((intValue4 & 6) == 0) {
                    intValue4 = (((ComposerImpl) composer4).changed(j4) ? 4 : 2) | intValue4;
                }
                if (((ComposerImpl) composer4).P(intValue4 & 1, (intValue4 & 19) != 18)) {
                    // The separator branches also OR in 48 before forwarding, so a masked 4
                    // becomes 52.
                    AvisosUiKt.MostrarSeparador(j4, composer4, (intValue4 & 14) | 48);
                } else {
                    ((ComposerImpl) composer4).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Kind 4 repeats kind 2 exactly.
            case 4:
                long j5 = ((d1.s_2) obj).a_3;
                Composer composer5 = (Composer) obj2;
                int intValue5 = ((Number) obj3).intValue();
                if ((intValue5 & 6) == 0) {
                    intValue5 = (((ComposerImpl) composer5).changed(j5) ? 4 : 2) | intValue5;
                }
                if (((ComposerImpl) composer5).P(intValue5 & 1, (intValue5 & 19) != 18)) {
                    EpisodeUi.drawElapsedMedium(j5, composer5, intValue5 & 14);
                } else {
                    ((ComposerImpl) composer5).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 5:
                long j6 = ((d1.s_2) obj).a_3;
                Composer composer6 = (Composer) obj2;
                int intValue6 = ((Number) obj3).intValue();
                if ((intValue6 & 6) == 0) {
                    intValue6 = (((ComposerImpl) composer6).changed(j6) ? 4 : 2) | intValue6;
                }
                if (((ComposerImpl) composer6).P(intValue6 & 1, (intValue6 & 19) != 18)) {
                    AvisosUiKt.MostrarSeparador(j6, composer6, (intValue6 & 14) | 48);
                } else {
                    ((ComposerImpl) composer6).skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Kind 6 and any unlisted kind repeat kind 1 exactly.
            default:
                long j7 = ((d1.s_2) obj).a_3;
                Composer composer7 = (Composer) obj2;
                int intValue7 = ((Number) obj3).intValue();
                if ((intValue7 & 6) == 0) {
                    intValue7 = (((ComposerImpl) composer7).changed(j7) ? 4 : 2) | intValue7;
                }
                if (((ComposerImpl) composer7).P(intValue7 & 1, (intValue7 & 19) != 18)) {
                    EpisodeUi.drawElapsedTiny(j7, composer7, intValue7 & 14);
                } else {
                    ((ComposerImpl) composer7).skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
