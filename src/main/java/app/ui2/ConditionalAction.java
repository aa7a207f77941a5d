package app.ui2;

import c8.z_2;

/**
 * condition is fixed at construction, so when it is false, invoke never calls action. Both kinds
 * behave the same.
 */
public final class ConditionalAction implements o8.a_2 {
    public final int kind;
    public final boolean condition;
    public final o8.a_2 action;

    public ConditionalAction(boolean condition, o8.a_2 action, int kind) {
        this.kind = kind;
        this.condition = condition;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                if (condition) {
                    action.invoke();
                }
                return z_2.a;
            default:
                if (condition) {
                    action.invoke();
                }
                return z_2.a;
        }
    }
}
