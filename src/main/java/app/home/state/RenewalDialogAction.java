/*
 * A no-argument action whose variant picks a home view model call and then a refresh of home data.
 * Variant 0 hides the visibility state, calls cerrarNovedades and passes a ContinueWatchingReload
 * with final argument 3 to a9.h0_2.o. The other variants call a renewal method on the view model,
 * then HomeScreenKt.resetAndLoad with the same scope, visibility state, lists and states.
 */
package app.home.state;

import com.dorvivik.feature.home.HomeViewModel;
import java.util.List;
import java.util.Map;

public final class RenewalDialogAction implements o8.a_2 {
    public final int variant;
    public final HomeViewModel viewModel;
    public final a9.d0_2 scope;
    public final k0.d1_2 isVisible;
    public final List categories;
    public final Map topItems;
    public final k0.d1_2 emisoras;
    public final k0.d1_2 peliculas;

    public RenewalDialogAction(HomeViewModel viewModel, a9.d0_2 scope, k0.d1_2 isVisible, List categories,
            Map topItems, k0.d1_2 emisoras, k0.d1_2 peliculas, int variant) {
        this.variant = variant;
        this.viewModel = viewModel;
        this.scope = scope;
        this.isVisible = isVisible;
        this.categories = categories;
        this.topItems = topItems;
        this.emisoras = emisoras;
        this.peliculas = peliculas;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    Boolean hidden = Boolean.FALSE;
                    // Visibility is set to FALSE before the view model call, so the state has
                    // already changed even if cerrarNovedades throws.
                    isVisible.setValue(hidden);
                    viewModel.cerrarNovedades();
                    ContinueWatchingReload reload =
                            new ContinueWatchingReload(categories, topItems, emisoras, peliculas, null, 3);
                    a9.h0_2.o(scope, null, reload, 3);
                    break;
                }
            case 1:
                viewModel.renovacionEntendido();
                HomeScreenKt.resetAndLoad(scope, isVisible, categories, topItems, emisoras, peliculas);
                break;
            case 2:
                viewModel.renovacionMasTarde();
                HomeScreenKt.resetAndLoad(scope, isVisible, categories, topItems, emisoras, peliculas);
                break;
            // Any variant other than 0, 1 or 2 behaves exactly like variant 2.
            default:
                viewModel.renovacionMasTarde();
                HomeScreenKt.resetAndLoad(scope, isVisible, categories, topItems, emisoras, peliculas);
                break;
        }
        return c8.z_2.a;
    }

    /**
     * Builds the variant 0 action from the given view model, scope, visibility state, lists and
     * states.
     */
    public RenewalDialogAction(HomeViewModel viewModel, o8.a_2 onClose, a9.d0_2 scope, k0.d1_2 isVisible,
            List categories, Map topItems, k0.d1_2 emisoras, k0.d1_2 peliculas) {
        variant = 0;
        this.viewModel = viewModel;
        this.scope = scope;
        this.isVisible = isVisible;
        this.categories = categories;
        this.topItems = topItems;
        this.emisoras = emisoras;
        this.peliculas = peliculas;
    }
}
