/*
 * Shows the update overlay. It gets an UpdateViewModel through Hilt, collects five of its state
 * flows in a lifecycle-aware way, and reduces them to one visibility flag. That flag gates a
 * notice effect, a back handler, a key-event handler and a fading AnimatedVisibility that hosts
 * UpdateContent. The back callback, the key handler and the content share one download State and
 * the model, so each reads the download state that is current when it runs. The restart scope
 * reruns the function with the model already resolved.
 */
package com.dorvivik.feature.update;

import actualizacion.ActualizacionUiKt;
import androidx.activity.compose.BackHandlerKt;
import androidx.compose.animation.AnimatedVisibilityKt;
import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.animation.EnterExitTransitionKt;
import androidx.compose.animation.core.AnimationSpecKt;
import androidx.compose.animation.core.EasingKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.input.key.KeyInputModifierKt;
import androidx.hilt.navigation.compose.HiltViewModelKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.compose.FlowExtKt;
import androidx.lifecycle.compose.LocalLifecycleOwnerKt;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;
import androidx.lifecycle.viewmodel.compose.ViewModelKt;

import com.dorvivik.core.network.update.ApkInfo;
import com.dorvivik.core.network.update.ModoDeActualizacion;
import com.dorvivik.core.network.update.UpdateState;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.StateFlow;

import app.update.FaseDescarga;
import app.update.UpdateContent;
import app.update.UpdateKeyHandler;
import app.update.UpdateStateHolder;

public abstract class UpdateScreenKt {
    /**
     * Unless changed has bit 0 set and the defaults are still valid, the model argument is
     * replaced by the instance looked up from the current ViewModelStoreOwner.
     */
    public static final void UpdateScreen(UpdateViewModel model, Composer composer, int changed) {
        Composer composerImpl = composer.startRestartGroup(-308881328);
        // Bit 2 is always set, so the test below depends only on bit 0 and on the composer. For
        // example, changed = 0 gives dirty = 2, and the body is skipped while the composer is
        // skipping. changed = 1 gives dirty = 3, and the body always runs.
        int dirty = changed | 2;
        if ((dirty & 3) != 2 || !composerImpl.getSkipping()) {
            composerImpl.startDefaults();
            // The restart lambda at the end sets bit 0, so on a restart the Hilt lookup is skipped
            // and the model passed in is kept.
            if ((changed & 1) != 0 && !composerImpl.getDefaultsInvalid()) {
                composerImpl.skipToGroupEnd();
            } else {
                // Default argument: obtain the view model from the current ViewModelStoreOwner
                composerImpl.startReplaceableGroup(1890788296);
                ViewModelStoreOwner owner = LocalViewModelStoreOwner.INSTANCE.getCurrent(composerImpl, 0);
                // Without an owner there is no store to hold the view model, so composition stops
                // with this exception.
                if (owner == null) {
                    throw new IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner");
                }
                // The Hilt factory builds view models whose classes are in Hilt's key set, as
                // UpdateViewModel is through its KeyModule.
                ViewModelProvider.Factory factory = HiltViewModelKt.createHiltViewModelFactory(owner, composerImpl, 0);
                composerImpl.startReplaceableGroup(1729797275);
                // The owner's own extras are used when it supplies a default factory; otherwise
                // the fallback CreationExtras.Empty is used.
                CreationExtras extras = owner instanceof HasDefaultViewModelProviderFactory
                        ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelCreationExtras() : CreationExtras.Empty.INSTANCE;
                // This returns the instance already in the owner's store for this class, creating
                // it with the factory and extras only on the first request. A null key means the
                // default class-based key is used.
                ViewModel viewModel = ViewModelKt.viewModel(UpdateViewModel.class, owner, null, factory, extras, composerImpl, 0, 0);
                composerImpl.endReplaceableGroup();
                composerImpl.endReplaceableGroup();
                model = (UpdateViewModel) viewModel;
            }
            UpdateViewModel resolvedModel = model;
            composerImpl.endDefaults();
            // Each collected State recomposes this function when its flow emits a new value.
            State downloadState = collect(resolvedModel.getDescargas().getState(), composerImpl);
            State updateState = collect(resolvedModel.getEstado().getUpdateState(), composerImpl);
            State tarjeta = collect(resolvedModel.getManager().getFaseDescarga(), composerImpl);
            State pedida = collect(resolvedModel.getPedida(), composerImpl);
            State reproduciendo = collect(resolvedModel.getReproduccion().publicFlow, composerImpl);
            ModoDeActualizacion actualizacion = ModoDeActualizacion.INSTANCE;
            // The result is 1 when the mode derived from the update state is OBLIGATORIA, and 0
            // otherwise. A mandatory update keeps this overlay hidden.
            int mandatory = actualizacion.de((UpdateState) updateState.getValue()) == ModoDeActualizacion.Modo.OBLIGATORIA ? 1 : 0;
            // A requested update that failed or waits for permissions, while nothing is playing
            int needsAttention = ((Boolean) pedida.getValue()).booleanValue() && !((Boolean) reproduciendo.getValue()).booleanValue()
                    && ((DownloadState) downloadState.getValue() instanceof DownloadState.Error
                    || (DownloadState) downloadState.getValue() instanceof DownloadState.RequestingPermissions) ? 1 : 0;
            boolean visible;
            // For example, a non-mandatory update with a non-Idle download in phase DESCARGA is
            // shown. Outside DESCARGA, it is shown only if needsAttention is 1, for instance with
            // pedida true, nothing playing and an Error state. An Idle download or a mandatory
            // update always hides it.
            if (mandatory == 0 && !((DownloadState) downloadState.getValue() instanceof DownloadState.Idle)
                    && ((FaseDescarga) tarjeta.getValue() == FaseDescarga.DESCARGA || needsAttention != 0)) {
                visible = true;
            } else {
                visible = false;
            }
            ApkInfo info = actualizacion.apk((UpdateState) updateState.getValue());
            // versionName stays null when no APK info can be derived, and UpdateContent receives
            // it unchanged.
            String versionName = info != null ? info.getVersionName() : null;
            // The two branches use separate replace-group keys, so the notice effect leaves
            // composition when visible turns false.
            if (visible) {
                composerImpl.startReplaceGroup(-482175029);
                ActualizacionUiKt.EfectoDeAviso(true, composerImpl, 6, 0);
            } else {
                composerImpl.startReplaceGroup(-2065404622);
            }
            composerImpl.endReplaceGroup();
            // The back lambda is rebuilt only when the download State object or the model instance
            // changes. Because it reads descarga.getValue() at the moment it is invoked, a change
            // in the value alone needs no rebuild.
            boolean backChanged = composerImpl.changed(downloadState) | composerImpl.changedInstance(resolvedModel);
            Object onBack = composerImpl.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (backChanged || onBack == empty) {
                State descarga = downloadState;
                // Back keeps using the app, unless the download failed or waits on the permission:
                // then the error is closed.
                onBack = (kotlin.jvm.functions.Function0<Unit>) () -> {
                    Object value = descarga.getValue();
                    if (!(value instanceof DownloadState.Error) && value != DownloadState.RequestingPermissions.INSTANCE) {
                        resolvedModel.seguirUsando();
                    } else {
                        resolvedModel.cerrarError();
                    }
                    return Unit.INSTANCE;
                };
                composerImpl.updateRememberedValue(onBack);
            }
            // Back is intercepted only while the overlay is visible; otherwise back presses go to
            // other handlers.
            BackHandlerKt.BackHandler(visible, (kotlin.jvm.functions.Function0) onBack, composerImpl, 0, 0);
            Object holder = composerImpl.rememberedValue();
            // The holder is created once for this call site and kept across recompositions,
            // because no key replaces it.
            if (holder == empty) {
                holder = new UpdateStateHolder();
                composerImpl.updateRememberedValue(holder);
            }
            UpdateStateHolder stateHolder = (UpdateStateHolder) holder;
            // The key handler is recreated when visibility flips or when the download State or the
            // model changes, so it always holds the current visible flag.
            boolean keyChanged = composerImpl.changed(visible) | composerImpl.changed(downloadState) | composerImpl.changedInstance(resolvedModel);
            Object keyHandler = composerImpl.rememberedValue();
            if (keyChanged || keyHandler == empty) {
                keyHandler = new UpdateKeyHandler(visible, resolvedModel, (MutableState) downloadState);
                composerImpl.updateRememberedValue(keyHandler);
            }
            Function1 onKey = (Function1) keyHandler;
            Modifier keyModifier = KeyInputModifierKt.onKeyEvent(Modifier.Companion, onKey);
            // A new content object is built on every recomposition that reaches this line.
            UpdateContent content = new UpdateContent(stateHolder, visible, keyModifier, versionName, resolvedModel, (MutableState) downloadState);
            // The overlay fades in over 200 ms and out over 300 ms, both with FastOutSlowIn
            // easing, and its content stays composed until the fade-out ends.
            AnimatedVisibilityKt.AnimatedVisibility(visible, null,
                    EnterExitTransitionKt.fadeIn(AnimationSpecKt.tween(200, 0, EasingKt.getFastOutSlowInEasing()), 0f),
                    EnterExitTransitionKt.fadeOut(AnimationSpecKt.tween(300, 0, EasingKt.getFastOutSlowInEasing()), 0f), null,
                    (kotlin.jvm.functions.Function3) ComposableLambdaKt.rememberComposableLambda(-2134177672, true,
                            (kotlin.jvm.functions.Function3<AnimatedVisibilityScope, Composer, Integer, Unit>) (scope, c, ch) -> {
                                content.invoke(scope, c, ch);
                                return Unit.INSTANCE;
                            }, composerImpl, 54),
                    composerImpl, 200064, 18);
            // The resolved model is stored back so that the restart lambda below captures it
            // instead of the original argument.
            model = resolvedModel;
        } else {
            composerImpl.skipToGroupEnd();
        }
        // A non-null scope means this group can recompose on its own. The lambda reruns it with
        // bit 0 set, which takes the path above that skips the defaults.
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            UpdateViewModel restartModel = model;
            scope.updateScope((c, ch) -> {
                UpdateScreen(restartModel, c, changed | 1);
                return Unit.INSTANCE;
            });
        }
    }

    /** Collects [flow] while the screen is at least started. */
    private static State collect(StateFlow flow, Composer composer) {
        // The lifecycle owner comes from LocalLifecycleOwner. The State starts from the flow's
        // current value, keeps its last value while the lifecycle is below STARTED, and resumes
        // collecting once started again.
        return FlowExtKt.collectAsStateWithLifecycle(flow,
                composer.consume(LocalLifecycleOwnerKt.getLocalLifecycleOwner()),
                Lifecycle.State.STARTED, EmptyCoroutineContext.INSTANCE, composer, 0, 0);
    }
}
