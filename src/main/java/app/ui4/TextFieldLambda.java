package app.ui4;

/**
 * One class serves two dialogs. Variant 0 calls AppDialogsKt.MainDialog and variant 1 calls
 * UiComponents.TextInputDialog. The constructor used fixes $variant.
 */
public final class TextFieldLambda implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ int $variant;

    public final /* synthetic */ String $title;

    public final /* synthetic */ String $message;

    public final /* synthetic */ String $confirmText;

    public final /* synthetic */ String $cancelText;

    public final /* synthetic */ kotlin.jvm.functions.Function0 $onConfirm;

    public final /* synthetic */ kotlin.jvm.functions.Function0 $onDismiss;

    /**
     * Its type differs by variant (see the casts in invoke), so it is stored as Object. A
     * constructor and variant that don't match throw ClassCastException when invoke runs.
     */
    public final /* synthetic */ Object $textLabel;

    public final /* synthetic */ boolean $showTextField;

    public final /* synthetic */ c8.c_2 $textContent;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    /**
     * Parameter order follows MainDialog's argument order, not the field order.
     */
    public TextFieldLambda(String s, kotlin.jvm.functions.Function0 function0, String s1, kotlin.jvm.functions.Function0 function01, boolean flag,
                           String s2, kotlin.jvm.functions.Function0 function02, String s3, kotlin.jvm.functions.Function0 function03, int i, int j) {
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
                // Variant 0 requires both the label and the content to be kotlin.jvm.functions.Function0.
                kotlin.jvm.functions.Function0 textLabel = (kotlin.jvm.functions.Function0) $textLabel;
                kotlin.jvm.functions.Function0 textContent = (kotlin.jvm.functions.Function0) $textContent;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Number) obj2).intValue();
                int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags($changed | 0x1);

                AppDialogsKt.MainDialog($title, $onConfirm, $message, $onDismiss, $showTextField,
                        $confirmText, textLabel, $cancelText, textContent, composer,
                        changedFlags,
                        $$default);
                break;
            }
            default: {
                // Variant 1 requires a String label and an kotlin.jvm.functions.Function3 content.
                String textLabel = (String) $textLabel;
                kotlin.jvm.functions.Function3 textContent = (kotlin.jvm.functions.Function3) $textContent;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Number) obj2).intValue();
                int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags($changed | 0x1);

                UiComponents.TextInputDialog($title, $message, $confirmText, $cancelText,
                        $onConfirm, $onDismiss, textLabel, $showTextField, textContent, composer,
                        changedFlags,
                        $$default);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Parameter order follows TextInputDialog's argument order.
     */
    public TextFieldLambda(String s, String s1, String s2, String s3, kotlin.jvm.functions.Function0 function0, kotlin.jvm.functions.Function0 function01, String s4, boolean flag, kotlin.jvm.functions.Function3 threeargfunction, int j, int j1) {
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
