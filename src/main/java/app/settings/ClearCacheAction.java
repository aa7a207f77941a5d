/*
 * Bundles three no-argument actions behind one Function0, chosen by variant. Variants 0 and 1 come
 * from the second constructor: they call borrarHistorial or borrarCache on the settings view
 * model, then reset the search state through SettingsScreenKt.clearSearch. The first constructor
 * fixes variant 2 for an error screen, where invoke turns the chosen ErrorAction into a VPN
 * permission request, the onDone callback or a renderer report. The Object fields hold different
 * types per variant and are cast back in the branch that reads them.
 */
package app.settings;

import android.content.Context;

import c8.Unit;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;
import com.dorvivik.feature.home.settings.ConfiguracionViewModel;

import java.util.ArrayList;
import java.util.List;

import k0.c1_2;
import k0.d1_2;
import k0.k1_2;
import o8.Function0;
import o8.Function2;
import app.retry.AccountSource;
import app.retry.ErrorAction;
import account.status.VpnScreens;
import app.ui4.RendererBinding;

public final class ClearCacheAction implements Function0 {
    /**
     * The fields are shared across variants. For example, context holds the first item list in
     * variants 0 and 1 but the Android Context in the error variant, and dataSource holds either
     * the a9.d0_2 value or the PantallaDeError.
     */
    public final int variant;
    public final Object model;
    public final d1_2 firstState;
    public final Object dataSource;
    public final Object onDone;
    public final Object errorHolder;
    public final Object context;
    public final Object callback;
    public final Object dialogFactory;
    public final c1_2 stateA;
    public final d1_2 stateB;

    public ClearCacheAction(ErrorAction model, Function0 backAction, RendererBinding detailDialog, PantallaDeError pantallaDeError, Context context, d.k_2 launcher, o8.c_2 callback, k1_2 elapsedState, c1_2 indexState, d1_2 showPlayerDialog) {
        // This always builds the error-screen variant, which invoke handles in its default branch.
        this.variant = 2;
        this.model = model;
        this.onDone = backAction;
        this.errorHolder = detailDialog;
        this.dataSource = pantallaDeError;
        this.context = context;
        this.dialogFactory = launcher;
        this.callback = callback;
        this.stateB = elapsedState;
        this.stateA = indexState;
        this.firstState = showPlayerDialog;
    }

    public ClearCacheAction(ConfiguracionViewModel viewModel, d1_2 firstState, a9.d0_2 scope, d1_2 secondState, d1_2 thirdState, List itemsA, ArrayList itemsB, List itemsC, c1_2 stateA, c1_2 stateB, int variant) {
        // Only 0 or 1 fit this constructor's arguments. A larger value sends invoke to the error
        // branch, whose casts expect the types stored by the first constructor and would throw
        // ClassCastException.
        this.variant = variant;
        this.model = viewModel;
        this.firstState = firstState;
        this.dataSource = scope;
        this.onDone = secondState;
        this.errorHolder = thirdState;
        this.context = itemsA;
        this.callback = itemsB;
        this.dialogFactory = itemsC;
        this.stateA = stateA;
        this.stateB = stateB;
    }

    @Override // o8.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                ConfiguracionViewModel viewModel = (ConfiguracionViewModel) this.model;
                a9.d0_2 dataSource = (a9.d0_2) this.dataSource;
                d1_2 secondState = (d1_2) this.onDone;
                d1_2 thirdState = (d1_2) this.errorHolder;
                List itemsA = (List) this.context;
                ArrayList itemsB = (ArrayList) this.callback;
                List itemsC = (List) this.dialogFactory;
                c1_2 stateB = (c1_2) this.stateB;
                // The view model step runs before the search state is reset. Variant 1 differs
                // only in calling borrarCache instead.
                viewModel.borrarHistorial();
                SettingsScreenKt.clearSearch(this.firstState, dataSource, secondState, thirdState, itemsA, itemsB, itemsC, this.stateA, stateB);
                break;
            }
            case 1: {
                ConfiguracionViewModel viewModel = (ConfiguracionViewModel) this.model;
                a9.d0_2 dataSource = (a9.d0_2) this.dataSource;
                d1_2 secondState = (d1_2) this.onDone;
                d1_2 thirdState = (d1_2) this.errorHolder;
                List itemsA = (List) this.context;
                ArrayList itemsB = (ArrayList) this.callback;
                List itemsC = (List) this.dialogFactory;
                c1_2 stateB = (c1_2) this.stateB;
                viewModel.borrarCache();
                SettingsScreenKt.clearSearch(this.firstState, dataSource, secondState, thirdState, itemsA, itemsB, itemsC, this.stateA, stateB);
                break;
            }
            default: {
                ErrorAction errorAction = (ErrorAction) this.model;
                Function0 onDone = (Function0) this.onDone;
                RendererBinding errorHolder = (RendererBinding) this.errorHolder;
                PantallaDeError errorScreen = (PantallaDeError) this.dataSource;
                Context context = (Context) this.context;
                d.k_2 launcher = (d.k_2) this.dialogFactory;
                o8.c_2 callback = (o8.c_2) this.callback;
                k1_2 elapsedTimeState = (k1_2) this.stateB;
                // This branches on the entry's position. REINTENTAR asks for VPN permission,
                // TENGO_UN_CODIGO_NUEVO runs onDone (nothing happens if onDone is null), and any
                // other entry reports through the renderer.
                int ordinal = errorAction.ordinal();
                if (ordinal != ErrorAction.REINTENTAR.ordinal()) {
                    if (ordinal != ErrorAction.TENGO_UN_CODIGO_NUEVO.ordinal()) {
                        // Any other action is reported through the renderer
                        if (errorHolder != null) {
                            // A report needs both a bound RendererBinding and a renderer on it;
                            // without either, the action does nothing. The PantallaDeError in
                            // dataSource supplies the id, so it must be non-null whenever a
                            // renderer is present.
                            Function2 renderer = errorHolder.renderer;
                            if (renderer != null) {
                                renderer.invoke(AccountSource.CONEXION_CIFRADA, errorScreen.getId());
                            }
                        }
                    } else if (onDone != null) {
                        onDone.invoke();
                    }
                } else {
                    // stateA holds the index state and firstState the player-dialog state given to
                    // the first constructor, so they are passed without casts.
                    VpnScreens.requestVpnPermission(context, launcher, callback, elapsedTimeState, this.stateA, this.firstState);
                }
                return Unit.INSTANCE;
            }
        }
        // Only variants 0 and 1 reach this return, because the default branch returns on its own.
        return Unit.INSTANCE;
    }
}
