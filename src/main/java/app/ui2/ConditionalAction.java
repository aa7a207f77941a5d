/*
 * Puts an action behind a boolean fixed at construction: invoke runs the action only when
 * condition is true and returns kotlin.Unit.INSTANCE in both cases.
 */
package app.ui2;


public final class ConditionalAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final boolean condition;
    public final kotlin.jvm.functions.Function0 action;

    public ConditionalAction(boolean condition, kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.condition = condition;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        // kind does not change behaviour: case 0 and default make the same check, and the result
        // of the action is thrown away.
        switch (kind) {
            case 0:
                if (condition) {
                    action.invoke();
                }
                return kotlin.Unit.INSTANCE;
            default:
                if (condition) {
                    action.invoke();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
