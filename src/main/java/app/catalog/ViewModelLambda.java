/*
 * Holds four untyped slots, a kotlin.Function and a ViewModel. invoke casts them to the parameter
 * types of the screen chosen by kind and calls it with the Composer from the first argument. Kind
 * 0 expects four strings, a Function2 and a VerTodosViewModel. Any other kind expects an
 * UpdateInfo, two Function0, a Function1, a Function0 and a MiCuentaViewModel in the same slots.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import androidx.lifecycle.ViewModel;
import app.account.ui.AccountComponents;
import app.account.ui.UpdateInfo;
import com.dorvivik.feature.catalog.VerTodosViewModel;
import com.dorvivik.feature.profile.MiCuentaViewModel;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Draws the "ver todos" screen ({@code kind} 0) or the account screen.
 */
public final class ViewModelLambda implements Function2 {

    public final int kind;

    public final Object first;
    public final Object second;
    public final Object third;

    public final Object fourth;

    /**
     * Typed as kotlin.Function so it can hold either the Function2 of kind 0 or the Function0 of
     * the account screen.
     */
    public final Function fifth;

    public final ViewModel viewModel;

    /**
     * Slot types are not checked here, so a mismatch with kind surfaces as ClassCastException on
     * the first invoke.
     */
    public ViewModelLambda(Object first, Object second, Object third, Object fourth,
                           Function fifth, ViewModel viewModel, int i, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                String str = (String) this.first;
                String str2 = (String) this.second;
                String str3 = (String) this.third;
                String str4 = (String) this.fourth;
                Function2 function2 = (Function2) this.fifth;
                VerTodosViewModel verTodosViewModel = (VerTodosViewModel) this.viewModel;
                // In both branches, the second argument must be a non-null Integer, or the cast
                // and getClass call throw.
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Both screens receive k0.b_2.r(1) as their last argument.
                VerTodosComponents.VerTodosScreen(str, str2, str3, str4, function2, verTodosViewModel, composer, k0.b_2.r(1));
                break;
            }
            default: {
                UpdateInfo updateInfo = (UpdateInfo) this.first;
                Function0 function0 = (Function0) this.second;
                Function0 function02 = (Function0) this.third;
                Function1 function1 = (Function1) this.fourth;
                Function0 function03 = (Function0) this.fifth;
                MiCuentaViewModel miCuentaViewModel = (MiCuentaViewModel) this.viewModel;
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                AccountComponents.MiCuentaScreen(updateInfo, function0, function02, function1, function03, miCuentaViewModel, composer2, k0.b_2.r(1));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
