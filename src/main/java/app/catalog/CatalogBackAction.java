/*
 * Forwards a user action to a CatalogViewModel through a callback that takes no arguments. Mode 0
 * calls alVolver. Any other mode opens the menu for the item that enLaCasilla reports.
 */
package app.catalog;

import com.dorvivik.feature.catalog.CatalogViewModel;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CatalogBackAction implements Function0 {
    public final int mode;
    public final CatalogViewModel viewModel;

    public CatalogBackAction(CatalogViewModel catalogViewModel, int mode) {
        this.mode = mode;
        this.viewModel = catalogViewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.viewModel.alVolver();
                return Unit.INSTANCE;
            default:
                CatalogViewModel catalogViewModel = this.viewModel;
                Pair pair = catalogViewModel.enLaCasilla();
                // Nothing happens when enLaCasilla returns null, or a pair whose second element is
                // null. The first element of the pair is never read.
                if (pair != null) {
                    CatalogItem catalogItem = (CatalogItem) pair.getSecond();
                    if (catalogItem != null) {
                        catalogViewModel.abrirMenu(catalogItem);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
