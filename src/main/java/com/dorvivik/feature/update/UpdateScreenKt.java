package com.dorvivik.feature.update;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.dorvivik.core.network.cargador.CargadorActionFunction;
import com.dorvivik.core.network.update.ApkInfo;
import com.dorvivik.core.network.update.ModoDeActualizacion;
import com.dorvivik.core.network.update.UpdateState;

import k0.f1_2;
import k0.v2_2;
import k0.w1_2;

import o.h0_2;

import app.update.FaseDescarga;
import update.RestartLambda;
import app.update.UpdateContent;
import app.update.UpdateKeyHandler;
import app.update.UpdateStateHolder;

public abstract class UpdateScreenKt {
    /**
     * Shows the update overlay. Unless bit 0 of changed is set, the passed model is replaced by
     * the owner's UpdateViewModel.
     */
    public static final void UpdateScreen(UpdateViewModel model, k0.m_2 composer, int changed) {
        k0.q_2 composerImpl = (k0.q_2) composer;
        composerImpl.a0(-308881328);
        // Bit 1 is forced on, so the test reduces to bit 0 of changed. For example, changed 0
        // gives dirty 2, and 2 & 3 is 2, so the test is false; changed 1 gives 3, so it is true.
        int dirty = changed | 2;
        if (composerImpl.P(dirty & 1, (dirty & 3) != 2)) {
            composerImpl.U();
            if ((changed & 1) != 0 && !composerImpl.A()) {
                composerImpl.S();
            } else {
                // Default argument: obtain the view model from the current ViewModelStoreOwner
                composerImpl.Z(1890788296);
                ViewModelStoreOwner owner = t3.a_2.a(composerImpl);
                if (owner == null) {
                    // The screen cannot run without a ViewModelStoreOwner, so a missing one fails
                    // at once.
                    throw new IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner");
                }
                ViewModelProvider.Factory factory = v4.r_2.w(owner, composerImpl);
                composerImpl.Z(1729797275);
                // The owner's own extras are used when it supplies a default factory; otherwise
                // the fallback s3.a_2.b is used.
                s3.c_2 extras = owner instanceof HasDefaultViewModelProviderFactory
                        ? ((HasDefaultViewModelProviderFactory) owner).c() : s3.a_2.b;
                ViewModel viewModel = s6.c_2.r(UpdateViewModel.class, owner, factory, extras, composerImpl);
                composerImpl.p(false);
                composerImpl.p(false);
                model = (UpdateViewModel) viewModel;
            }
            UpdateViewModel resolvedModel = model;
            composerImpl.q();
            k0.d1_2 downloadState = t4.a_2.q(resolvedModel.getDownloadState(), composerImpl);
            v2_2 updateState = t4.a_2.q(resolvedModel.getState(), composerImpl);
            v2_2 tarjeta = t4.a_2.q(resolvedModel.getTarjeta(), composerImpl);
            v2_2 pedida = t4.a_2.q(resolvedModel.getPedida(), composerImpl);
            v2_2 reproduciendo = t4.a_2.q(resolvedModel.getReproduciendo(), composerImpl);
            ModoDeActualizacion actualizacion = ModoDeActualizacion.INSTANCE;
            // 1 only for OBLIGATORIA; a mandatory update never shows this overlay.
            int mandatory = actualizacion.de((UpdateState) updateState.getValue()) == ModoDeActualizacion.Modo.OBLIGATORIA ? 1 : 0;
            // A requested update that failed or waits for permissions, while nothing is playing
            int needsAttention = ((Boolean) pedida.getValue()).booleanValue() && !((Boolean) reproduciendo.getValue()).booleanValue()
                    && ((DownloadState) downloadState.getValue() instanceof DownloadState.Error
                    || (DownloadState) downloadState.getValue() instanceof DownloadState.RequestingPermissions) ? 1 : 0;
            boolean visible;
            // The overlay is hidden when the update is mandatory or the download is Idle.
            // Otherwise it shows during the DESCARGA phase or when needsAttention is set.
            if (mandatory == 0 && !((DownloadState) downloadState.getValue() instanceof DownloadState.Idle)
                    && ((FaseDescarga) tarjeta.getValue() == FaseDescarga.DESCARGA || needsAttention != 0)) {
                visible = true;
            } else {
                visible = false;
            }
            ApkInfo info = actualizacion.apk((UpdateState) updateState.getValue());
            // versionName is null when the state carries no APK info.
            String versionName = info != null ? info.getVersionName() : null;
            if (visible) {
                composerImpl.Y(-482175029);
                y6.l_2.b(6, 0, composerImpl, true);
            } else {
                composerImpl.Y(-2065404622);
            }
            composerImpl.p(false);
            boolean backChanged = composerImpl.g(downloadState) | composerImpl.i(resolvedModel);
            Object onBack = composerImpl.M();
            f1_2 empty = k0.l_2.a;
            // The back handler is rebuilt when downloadState or the model changes, or when nothing
            // is stored yet.
            if (backChanged || onBack == empty) {
                onBack = new CargadorActionFunction(resolvedModel, downloadState, 18);
                composerImpl.j0(onBack);
            }
            v4.r_2.d(visible, (o8.a_2) onBack, composerImpl, 0, 0);
            Object holder = composerImpl.M();
            // The holder is created only when none is stored; no input change replaces it.
            if (holder == empty) {
                holder = new UpdateStateHolder();
                composerImpl.j0(holder);
            }
            UpdateStateHolder stateHolder = (UpdateStateHolder) holder;
            // The key handler captures visible too, so visible must be part of the change check or
            // it would act on stale visibility.
            boolean keyChanged = composerImpl.h(visible) | composerImpl.g(downloadState) | composerImpl.i(resolvedModel);
            Object keyHandler = composerImpl.M();
            if (keyChanged || keyHandler == empty) {
                keyHandler = new UpdateKeyHandler(visible, resolvedModel, downloadState);
                composerImpl.j0(keyHandler);
            }
            o8.c_2 onKey = (o8.c_2) keyHandler;
            w0.m_2 keyModifier = androidx.compose.ui.input.key.a_2.b(w0.j_2.a, onKey);
            // The enter transition takes 200 ms and the exit takes 300 ms.
            androidx.compose.animation.b_2.b(visible, null, h0_2.a(p.d_2.i(200, 6, null), 2),
                    h0_2.b(p.d_2.i(300, 6, null), 2), null,
                    s0.i_2.d(-2134177672, new UpdateContent(stateHolder, visible, keyModifier, versionName, resolvedModel, downloadState), composerImpl),
                    composerImpl, 200064, 18);
            model = resolvedModel;
        } else {
            composerImpl.S();
        }
        w1_2 scope = composerImpl.u();
        if (scope != null) {
            // A restart reuses the resolved model with the original changed flags.
            scope.d = new RestartLambda(model, changed, 1);
        }
    }
}
