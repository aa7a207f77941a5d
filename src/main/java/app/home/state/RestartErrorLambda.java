/*
 * A no-argument action with two unrelated behaviours, chosen by which constructor built it. The
 * first removes a continue-watching item and refreshes home data. The second reacts to an
 * ErrorAction on a PantallaDeError. Both share the same Object fields, which hold different types
 * per variant and are cast back in invoke, so each field's meaning depends on variant.
 */
package app.home.state;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import app.layout.TextBundle;
import app.retry.AccountSource;
import app.retry.ErrorAction;
import app.ui4.RendererBinding;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;
import com.dorvivik.feature.home.HomeViewModel;
import com.dorvivik.feature.splash.InitialLoadViewModel;

import java.util.List;
import java.util.Map;

public final class RestartErrorLambda implements o8.a_2 {
    public final int variant;
    /**
     * Holds a HomeViewModel when variant is 0 and an ErrorAction when it is 1; the other Object
     * fields follow the same split and are named after both of their roles.
     */
    public final Object viewModelOrAction;
    public final Object itemOrBinding;
    public final Object scopeOrError;
    /**
     * Used by both variants: cleared to null in variant 0, and set to TRUE in variant 1 when the
     * bundle action ordinal is 2.
     */
    public final k0.d1_2 updateState;
    public final Object categoriesOrContext;
    public final Object topItemsOrLauncher;
    public final Object emisorasOrBundle;
    public final Object peliculasOrViewModel;

    public RestartErrorLambda(HomeViewModel viewModel, SeguirViendoItem item, a9.d0_2 scope, k0.d1_2 updateState,
            List categories, Map topItems, k0.d1_2 emisoras, k0.d1_2 peliculas) {
        variant = 0;
        this.viewModelOrAction = viewModel;
        this.itemOrBinding = item;
        scopeOrError = scope;
        this.updateState = updateState;
        this.categoriesOrContext = categories;
        this.topItemsOrLauncher = topItems;
        this.emisorasOrBundle = emisoras;
        this.peliculasOrViewModel = peliculas;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    HomeViewModel viewModel = (HomeViewModel) this.viewModelOrAction;
                    SeguirViendoItem item = (SeguirViendoItem) this.itemOrBinding;
                    a9.d0_2 scope = (a9.d0_2) scopeOrError;
                    List categories = (List) this.categoriesOrContext;
                    Map topItems = (Map) this.topItemsOrLauncher;
                    k0.d1_2 emisoras = (k0.d1_2) this.emisorasOrBundle;
                    k0.d1_2 peliculas = (k0.d1_2) this.peliculasOrViewModel;
                    // Removes the item through the view model, clears updateState, then passes a
                    // ContinueWatchingReload with final argument 0 to a9.h0_2.o on scope.
                    viewModel.quitarNoDisponible(item);
                    updateState.setValue(null);
                    a9.h0_2.o(scope, null, new ContinueWatchingReload(categories, topItems, emisoras, peliculas, null, 0), 3);
                    return c8.z_2.a;
                }
            default:
                {
                    ErrorAction action = (ErrorAction) this.viewModelOrAction;
                    RendererBinding binding = (RendererBinding) this.itemOrBinding;
                    PantallaDeError error = (PantallaDeError) scopeOrError;
                    TextBundle bundle = (TextBundle) this.emisorasOrBundle;
                    InitialLoadViewModel initialLoad = (InitialLoadViewModel) this.peliculasOrViewModel;
                    Context context = (Context) this.categoriesOrContext;
                    d.k_2 launcher = (d.k_2) this.topItemsOrLauncher;
                    // A restart only re-runs the renderer with AccountSource.CARGA_INICIAL and the
                    // error id, and does nothing when binding is null. In this branch bundle is
                    // never read, while error must be non-null whenever binding is.
                    if (action == ErrorAction.REINICIAR_LA_APP) {
                        if (binding != null) {
                            binding.renderer.invoke(AccountSource.CARGA_INICIAL, error.getId());
                        }
                    } else {
                        // Any action other than REINICIAR_LA_APP needs a non-null bundle. Its
                        // action ordinal 0 retries the initial load, 1 goes through the VPN check,
                        // 2 sets updateState to TRUE, and any higher ordinal throws.
                        int ordinal = bundle.action.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    throw new a2.e_2(0);
                                }
                                Boolean shown = Boolean.TRUE;
                                updateState.setValue(shown);
                            } else {
                                // Ask for the VPN permission first; retry directly when it is already granted
                                Object prepared;
                                try {
                                    prepared = VpnService.prepare(context);
                                } catch (Throwable failure) {
                                    // A throw from prepare is caught and handed to t4.a_2.s. A
                                    // prepared value that is a c8.k_2 yields a null intent, so
                                    // initialLoad.retry runs.
                                    prepared = t4.a_2.s(failure);
                                }
                                Intent intent = (Intent) (prepared instanceof c8.k_2 ? null : prepared);
                                if (intent == null) {
                                    initialLoad.retry();
                                } else {
                                    try {
                                        // Only the intent is handed to launcher.C here; retry is
                                        // not called on this path, and a throw from C goes to
                                        // t4.a_2.s.
                                        launcher.C(intent);
                                    } catch (Throwable failure) {
                                        t4.a_2.s(failure);
                                    }
                                }
                            }
                        } else {
                            initialLoad.retry();
                        }
                    }
                    return c8.z_2.a;
                }
        }
    }

    /**
     * Builds variant 1; here the category and top item slots hold the Context and the launcher.
     */
    public RestartErrorLambda(ErrorAction action, RendererBinding binding, PantallaDeError error, TextBundle bundle,
            InitialLoadViewModel initialLoad, Context context, d.k_2 launcher, k0.d1_2 updateState) {
        variant = 1;
        this.viewModelOrAction = action;
        this.itemOrBinding = binding;
        scopeOrError = error;
        this.emisorasOrBundle = bundle;
        this.peliculasOrViewModel = initialLoad;
        this.categoriesOrContext = context;
        this.topItemsOrLauncher = launcher;
        this.updateState = updateState;
    }
}
