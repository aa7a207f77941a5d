package activation;

import android.content.Context;
import android.net.VpnService;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import com.dorvivik.feature.activation.ActivationSuccessViewModel;
import kotlin.Result;
import kotlin.ResultKt;

/**
 * The VPN consent check of the provisioning screen (kind 0). The four Object fields are cast back
 * per kind, so each constructor must supply its kind's types. (Kind 1, the lifecycle observer of
 * androidx.activity's ActivityResultRegistry that R8 merged in here, is that library's own code.)
 */
public final class LifecycleObserverAdapter
implements LifecycleEventObserver {

    public final int kind;
    // kind 0 -> (ActivationSuccessViewModel, MutableState, MutableState, Context)
    public final Object host;       // viewModel
    public final Object key;        // vpnPermissionGranted
    public final Object contract;   // permissionGranted
    public final Object receiver;   // Context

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


            // Kind 0 re-checks VPN consent on resume, and only while the state is ReadyState,
            // vpnPermissionGranted is true and permissionGranted is still false.
            case 0: {
                ActivationSuccessViewModel viewModel = (ActivationSuccessViewModel) host;
                MutableState vpnPermissionGranted = (MutableState) key;
                MutableState permissionGranted = (MutableState) contract;
                Context context = (Context) receiver;
                if (event == Lifecycle.Event.ON_RESUME
                        && viewModel.getState().getValue() instanceof ReadyState
                        && (Boolean) vpnPermissionGranted.getValue()
                        && !(Boolean) permissionGranted.getValue()) {
                    Object prepared;
                    try {
                        // VpnService.prepare returns null when consent is already held, and an
                        // Intent for the consent dialog otherwise.
                        prepared = VpnService.prepare(context);
                    } catch (Throwable error) {
                        // Any Throwable is turned into a Failure value instead of escaping the
                        // lifecycle callback.
                        prepared = ResultKt.createFailure(error);
                    }
                    // no consent dialog needed: permission already granted
                    if (prepared == null) {
                        viewModel.onVpnPermissionGranted();
                    }
                }
                break;
            }
        }
    }
}
