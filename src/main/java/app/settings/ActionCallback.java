/*
 * Adapts one of two composable calls to a Function2 that receives a Composer and an Integer: the
 * settings choice button or the retry dialog. Which one runs depends on the constructor, which
 * fixes the variant. The label and onThird fields change type with the variant, and invoke casts
 * them back to what that constructor stored. The Integer argument is cast but its value is not
 * used.
 */
package app.settings;

import c8.Unit;
import k0.Composer;
import o8.Function0;
import o8.Function2;
import app.ui4.AppDialogsKt;
import app.ui4.PendingResultGate;

public final class ActionCallback implements Function2 {
    public final int variant;
    public final String name;
    public final Function0 onFirst;
    /**
     * This is a String in the retry-dialog variant and a PendingResultGate in the choice-button
     * variant.
     */
    public final Object label;
    public final Function0 onSecond;
    public final Object onThird;
    public final boolean flag;
    public final boolean secondFlag;
    public final int count;

    public ActionCallback(String name, Function0 onFirst, String label, Function0 onSecond, Function0 onThird, boolean flag, boolean secondFlag, int changed, int count) {
        // This constructor always builds the retry-dialog variant, which invoke reaches through
        // its default branch.
        this.variant = 1;
        this.name = name;
        this.onFirst = onFirst;
        this.label = label;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.flag = flag;
        this.secondFlag = secondFlag;
        this.count = count;
    }

    @Override // o8.Function2
    public final Object invoke(Object o, Object o1) {
        switch (this.variant) {
            case 0: {
                PendingResultGate label = (PendingResultGate) this.label;
                w0.m_2 modifier = (w0.m_2) this.onThird;
                Composer composer = (Composer) o;
                ((Integer) o1).intValue();
                // count, with its low bit set, goes through k0.b_2.r as the changed argument. The
                // retry branch instead passes r(1) and hands count on unchanged as its last
                // argument.
                int changed = k0.b_2.r(this.count | 1);
                SettingsScreenKt.choiceButton(this.name, this.flag, this.secondFlag, label, this.onFirst, this.onSecond, modifier, composer, changed);
                break;
            }
            default: {
                String label = (String) this.label;
                Function0 onThird = (Function0) this.onThird;
                Composer composer = (Composer) o;
                ((Integer) o1).getClass();
                int changed = k0.b_2.r(1);
                AppDialogsKt.RetryDialog(this.name, this.onFirst, label, this.onSecond, onThird, this.flag, this.secondFlag, composer, changed, this.count);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    public ActionCallback(String name, boolean flag, boolean secondFlag, PendingResultGate label, Function0 onFirst, Function0 onSecond, w0.m_2 onThird, int count) {
        this.variant = 0;
        this.name = name;
        this.flag = flag;
        this.secondFlag = secondFlag;
        this.label = label;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.count = count;
    }
}
