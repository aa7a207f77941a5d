package app.ui2;


import app.ui4.PendingResultGate;

public final class ActionRunner implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final PendingResultGate target;

    public ActionRunner(PendingResultGate target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // All kinds make the same call. The result of hasPendingResult is not kept, and invoke
        // always returns kotlin.Unit.INSTANCE.
        switch (kind) {
            case 0:
                target.hasPendingResult();
                break;
            case 1:
                target.hasPendingResult();
                break;
            case 2:
                target.hasPendingResult();
                break;
            default:
                target.hasPendingResult();
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
