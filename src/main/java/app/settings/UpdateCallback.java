/*
 * Adapts two composable calls to a Function2 that receives a Composer and an Integer: a selectable
 * settings tab with its flags, or the update screen for an UpdateController. The constructor
 * chosen fixes the variant. model, extra and extraList are stored as Object and cast back in
 * invoke to the types that constructor took. The Integer argument is only cast, never read.
 */
package app.settings;

import c8.Unit;
import com.dorvivik.feature.update.UpdateController;
import k0.Composer;
import o8.Function0;
import o8.Function2;
import account.status.UpdateScreenKt;
import app.ui4.PendingResultGate;

public final class UpdateCallback implements Function2 {
    public final int variant;
    public final Object model;
    public final boolean flag;
    public final boolean forceFlag;
    public final Function0 onDone;
    public final Object extra;
    public final Object extraList;

    public UpdateCallback(UpdateController model, boolean flag, boolean forceFlag, Function0 onDone, Long extra, Function0 extraList, int variant) {
        // This is always variant 1, whatever the variant argument holds, and invoke reaches it
        // through its default branch.
        this.variant = 1;
        this.model = model;
        this.flag = flag;
        this.forceFlag = forceFlag;
        this.onDone = onDone;
        this.extra = extra;
        this.extraList = extraList;
    }

    @Override // o8.Function2
    public final Object invoke(Object o, Object o1) {
        switch (this.variant) {
            case 0: {
                String model = (String) this.model;
                PendingResultGate extra = (PendingResultGate) this.extra;
                w0.m_2 extraList = (w0.m_2) this.extraList;
                Composer composer = (Composer) o;
                ((Integer) o1).getClass();
                // The tab passes k0.b_2.r(1) as its changed argument and the update screen passes
                // r(9). Both values are fixed rather than taken from the Integer argument.
                int changed = k0.b_2.r(1);
                SettingsScreenKt.selectableTab(model, this.flag, this.forceFlag, extra, this.onDone, extraList, composer, changed);
                break;
            }
            default: {
                UpdateController controller = (UpdateController) this.model;
                Long extra = (Long) this.extra;
                Function0 extraList = (Function0) this.extraList;
                Composer composer = (Composer) o;
                ((Integer) o1).getClass();
                int changed = k0.b_2.r(9);
                UpdateScreenKt.UpdateScreen(controller, this.flag, this.forceFlag, this.onDone, extra, extraList, composer, changed);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    public UpdateCallback(String model, boolean flag, boolean forceFlag, PendingResultGate extra, Function0 onDone, w0.m_2 extraList, int variant) {
        this.variant = 0;
        this.model = model;
        this.flag = flag;
        this.forceFlag = forceFlag;
        this.extra = extra;
        this.onDone = onDone;
        this.extraList = extraList;
    }
}
