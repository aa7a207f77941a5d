/*
 * Adapts a Kotlin Function0 callback so that invoking the adapter runs the callback and returns
 * kotlin.Unit.INSTANCE. The constructor stores an int selector and the callback in public final
 * fields. invoke switches on the selector, yet every case from 0 to 16 and the default branch make
 * the same call and return the same value. So the selector, including negative or large values,
 * never changes the outcome.
 */
package app.ui4;

public final class ActionRunner implements kotlin.jvm.functions.Function0 {

    /**
     * Takes the selector first and the callback second. Neither is checked, so a null callback
     * only fails later, with a NullPointerException when invoke runs.
     */
    public ActionRunner(int i, kotlin.jvm.functions.Function0 function0) {
        $variant = i;
        $onCancel = function0;
    }

    public final /* synthetic */ int $variant;

    @Override
    public final Object invoke() {
        int variant = $variant;
        Object result;
        switch (variant) {
            case 0: {
                // The callback's own return value is dropped, and any exception it throws
                // propagates out of invoke before Unit is returned.
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 1: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 2: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 3: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 4: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 5: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 6: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 7: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 8: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 9: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 10: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 11: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 12: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 13: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 14: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 15: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            case 16: {
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
            default: {
                // Reached for any selector outside 0 to 16, for example 17 or -1, and behaves
                // exactly like the numbered cases.
                $onCancel.invoke();
                result = kotlin.Unit.INSTANCE;
                return result;
            }
        }

    }

    /**
     * Set once in the constructor, so the same callback runs on every invoke and repeated calls
     * repeat its side effects.
     */
    public final /* synthetic */ kotlin.jvm.functions.Function0 $onCancel;

}
