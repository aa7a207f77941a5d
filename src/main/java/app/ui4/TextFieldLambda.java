/*
 * Captures the arguments for one of two dialogs and replays them on invoke. The first constructor
 * fixes $variant at 0 and leads to AppDialogsKt.MainDialog; the second fixes it at 1 and leads to
 * UiComponents.TextInputDialog. $textLabel and $textContent are stored under broad types and cast
 * back in invoke. Those casts line up only because each constructor's selector matches the branch
 * that reads its values.
 */
package app.ui4;

public final class TextFieldLambda implements o8.e_2 {
    public final /* synthetic */ int $variant;

    public final /* synthetic */ String $title;

    public final /* synthetic */ String $message;

    public final /* synthetic */ String $confirmText;

    public final /* synthetic */ String $cancelText;

    public final /* synthetic */ o8.a_2 $onConfirm;

    public final /* synthetic */ o8.a_2 $onDismiss;

    public final /* synthetic */ Object $textLabel;

    public final /* synthetic */ boolean $showTextField;

    public final /* synthetic */ c8.c_2 $textContent;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    /**
     * Argument order differs from the second constructor: callbacks alternate with strings here.
     * The o8.a_2 values kept in $textLabel and $textContent reach MainDialog as its seventh and
     * ninth arguments.
     */
    public TextFieldLambda(String s, o8.a_2 function0, String s1, o8.a_2 function01, boolean flag,
                           String s2, o8.a_2 function02, String s3, o8.a_2 function03, int i, int j) {
        $variant = 0;
        $title = s;
        $onConfirm = function0;
        $message = s1;
        $onDismiss = function01;
        $showTextField = flag;
        $confirmText = s2;
        $textLabel = function02;
        $cancelText = s3;
        $textContent = function03;
        $changed = i;
        $$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch ($variant) {
            case 0: {
                // Both casts expect o8.a_2, as the first constructor stores them; a value of
                // another type would throw ClassCastException.
                o8.a_2 textLabel = (o8.a_2) $textLabel;
                o8.a_2 textContent = (o8.a_2) $textContent;
                k0.m_2 composer = (k0.m_2) obj;
                ((Number) obj2).intValue();
                int changedFlags = k0.b_2.r($changed | 0x1);

                AppDialogsKt.MainDialog($title, $onConfirm, $message, $onDismiss, $showTextField,
                        $confirmText, textLabel, $cancelText, textContent, composer,
                        changedFlags,
                        $$default);
                break;
            }
            default: {
                // Here $textLabel must be a String and $textContent an o8.f_2, as the second
                // constructor stores them.
                String textLabel = (String) $textLabel;
                o8.f_2 textContent = (o8.f_2) $textContent;
                k0.m_2 composer = (k0.m_2) obj;
                ((Number) obj2).intValue();
                int changedFlags = k0.b_2.r($changed | 0x1);

                UiComponents.TextInputDialog($title, $message, $confirmText, $cancelText,
                        $onConfirm, $onDismiss, textLabel, $showTextField, textContent, composer,
                        changedFlags,
                        $$default);
                break;
            }
        }
        return c8.z_2.a;
    }

    /**
     * The four strings come first and the two o8.a_2 callbacks next, matching the order passed to
     * TextInputDialog.
     */
    public TextFieldLambda(String s, String s1, String s2, String s3, o8.a_2 function0, o8.a_2 function01, String s4, boolean flag, o8.f_2 threeargfunction, int j, int j1) {
        $variant = 1;
        $title = s;
        $message = s1;
        $confirmText = s2;
        $cancelText = s3;
        $onConfirm = function0;
        $onDismiss = function01;
        $textLabel = s4;
        $showTextField = flag;
        $textContent = threeargfunction;
        this.$changed = j;
        $$default = j1;
    }

}
