package activation;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.log.ActivationScreens;
import app.ui3.ResultContract;
import com.dorvivik.feature.activation.ActivationSuccessViewModel;
import java.util.LinkedHashMap;
import java.util.Map;
import lang.Failure;
import registry.ResultRegistry;
import result.CallbackAndContract;
import result.ResultData;
import runtime.DisposableEffectScope;
import runtime.MutableState;
import v4.ActivationRouteKt;

/**
 * One observer class for two jobs, selected by kind. The four Object fields are cast back per
 * kind, so each constructor must supply its kind's types.
 */
public final class LifecycleObserverAdapter
implements LifecycleEventObserver {

    public final int kind;
    // kind 0 -> (ActivationSuccessViewModel, MutableState, MutableState, Context)
    // kind 1 -> (ResultRegistry, String, result callback, ResultContract)
    public final Object host;       // viewModel | registry
    public final Object key;        // vpnPermissionGranted | String
    public final Object contract;   // permissionGranted | callback
    public final Object receiver;   // Context | ResultContract

    /**
     * Kind 1 ties a result callback to the lifecycle of its registry key.
     */
    public LifecycleObserverAdapter(
            ResultRegistry launcher,
            String key,
            androidx.media3.exoplayer.source.mediaparser.a_2 contract,
            ResultContract registrar) {
        this.kind = 1;
        this.host = launcher;
        this.key = key;
        this.contract = contract;
        this.receiver = registrar;
    }

    public LifecycleObserverAdapter(
            ActivationSuccessViewModel viewModel,
            DisposableEffectScope disposableEffectScope,
            MutableState vpnPermissionGranted,
            MutableState permissionGranted,
            Context context) {
        this.kind = 0;
        this.host = viewModel;
        this.key = vpnPermissionGranted;
        this.contract = permissionGranted;
        this.receiver = context;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (kind) {

            case 1: {
                ResultRegistry registry = (ResultRegistry) host;
                String key = (String) this.key;
                androidx.media3.exoplayer.source.mediaparser.a_2 contract = (androidx.media3.exoplayer.source.mediaparser.a_2) this.contract;
                ResultContract resultContract = (ResultContract) receiver;
                // The callback is registered before pending results are delivered, so results
                // queued while stopped reach it on start.
                if (Lifecycle.Event.ON_START == event) {
                    Map callbacks = registry.keyToCallback;
                    Bundle pendingResults = registry.pendingResults;
                    LinkedHashMap parsedPendingResults = registry.parsedPendingResults;
                    callbacks.put(key, new CallbackAndContract(contract, resultContract));
                    // The parsed result is removed before it is delivered, so it is handed over
                    // only once.
                    if (parsedPendingResults.containsKey(key)) {
                        Object obj = parsedPendingResults.get(key);
                        parsedPendingResults.remove(key);
                        contract.a(obj);
                    }

                    // A raw ResultData kept in the Bundle is also removed and then delivered. Both
                    // kinds of pending result can arrive on the same start.
                    ResultData pending = (ResultData) ActivationRouteKt.getParcelableCompat(key, pendingResults);
                    if (pending != null) {
                        pendingResults.remove(key);
                        int resultCode = pending.resultCode;
                        Intent data = pending.data;
                        contract.a(new ResultData(data, resultCode));
                    }
                } else if (Lifecycle.Event.ON_STOP == event) {
                    // On stop only the callback is dropped and the key stays registered, so later
                    // results wait for the next start.
                    registry.keyToCallback.remove(key);
                } else if (Lifecycle.Event.ON_DESTROY == event) {
                    // On destroy the key is released from the registry completely.
                    registry.unregister(key);
                }
                break;
            }

            // Kind 0 re-checks VPN consent on resume, and only while the state is ReadyState,
            // vpnPermissionGranted is true and permissionGranted is still false.
            case 0: {
                ActivationSuccessViewModel viewModel = (ActivationSuccessViewModel) host;
                MutableState vpnPermissionGranted = (MutableState) key;
                MutableState permissionGranted = (MutableState) contract;
                Context context = (Context) receiver;
                if (event == Lifecycle.Event.ON_RESUME
                        && viewModel.getState().getValue() instanceof ReadyState
                        && ActivationRouteKt.getBoolean(vpnPermissionGranted)
                        && !(Boolean) permissionGranted.getValue()) {
                    Object prepared;
                    try {
                        // VpnService.prepare returns null when consent is already held, and an
                        // Intent for the consent dialog otherwise.
                        prepared = VpnService.prepare(context);
                    } catch (Throwable error) {
                        // Any Throwable is turned into a Failure value instead of escaping the
                        // lifecycle callback.
                        prepared = ActivationScreens.failure(error);
                    }
                    // no consent dialog needed: permission already granted
                    if ((prepared instanceof Failure ? null : prepared) == null) {
                        viewModel.onVpnPermissionGranted();
                    }
                }
                break;
            }
        }
    }
}
