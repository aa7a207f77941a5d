/*
 * Captures the arguments of CatalogComposablesKt.CatalogScreen so the screen can be drawn again
 * whenever this Function2 is invoked with a Composer and an Integer. Both mode branches make the
 * same call with the same arguments.
 */
package app.catalog;

import androidx.compose.runtime.Composer;

import com.dorvivik.feature.catalog.CatalogViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CatalogItemAction implements Function2 {
    public final String title;
    public final o8.j_2 onSelect;
    public final Function2 itemContent;
    public final Function0 onRetry;
    public final o8.g keyFactory;
    public final CatalogViewModel viewModel;

    /**
     * The view model and the callbacks are stored by reference. The replayed screen therefore
     * works with whatever state those objects hold at call time.
     */
    public CatalogItemAction(String title, o8.j_2 onSelect, Function2 itemContent, Function0 onRetry, o8.g keyFactory, CatalogViewModel catalogViewModel, int flags, int mode) {
        this.mode = mode;
        this.title = title;
        this.onSelect = onSelect;
        this.itemContent = itemContent;
        this.onRetry = onRetry;
        this.keyFactory = keyFactory;
        this.viewModel = catalogViewModel;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObj, Object changedFlags) {
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) composerObj;
                ((Integer) changedFlags).getClass();
                // The Integer argument is only cast, which throws if it is null or of another
                // type. The call always passes k0.b_2.r(1) rather than a value derived from that
                // argument.
                CatalogComposablesKt.CatalogScreen(this.title, this.onSelect, this.itemContent, this.onRetry, this.keyFactory, this.viewModel, composer, k0.b_2.r(1));
                break;
            default:
                Composer composer2 = (Composer) composerObj;
                ((Integer) changedFlags).getClass();
                CatalogComposablesKt.CatalogScreen(this.title, this.onSelect, this.itemContent, this.onRetry, this.keyFactory, this.viewModel, composer2, k0.b_2.r(1));
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Declared after the constructor but assigned there like the other fields. Any value other
     * than 0 takes the default branch.
     */
    public final int mode;
}
