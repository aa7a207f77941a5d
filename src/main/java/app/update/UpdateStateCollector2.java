/*
 * For each emitted UpdateState whose ModoDeActualizacion mode is OBLIGATORIA, hands that state's
 * APK to the manager's onUpdateAvailable; other modes and states without an APK are passed over.
 * emit returns Unit without suspending, so collection moves straight on to the next value.
 */
package app.update;

import com.dorvivik.core.network.update.ApkInfo;
import com.dorvivik.core.network.update.ModoDeActualizacion;
import com.dorvivik.core.network.update.UpdateState;
import com.dorvivik.feature.update.ApkUpdateManager;

import kotlin.coroutines.Continuation;


/**
 * Hands the APK of every mandatory update state to the manager.
 */
public final class UpdateStateCollector2 implements kotlinx.coroutines.flow.FlowCollector<Object> {

	public final ApkUpdateManager model;

	public UpdateStateCollector2(ApkUpdateManager manager) {
		this.model = manager;
	}

	@Override
	public final Object emit(Object value, Continuation continuation) {
		UpdateState updateState = (UpdateState) value;
		ApkUpdateManager it = model;
		ModoDeActualizacion modos = ModoDeActualizacion.INSTANCE;
		if (modos.de(updateState) == ModoDeActualizacion.Modo.OBLIGATORIA) {
			ApkInfo apk = modos.apk(updateState);
			if (apk != null) it.onUpdateAvailable(apk);
		}
		return kotlin.Unit.INSTANCE;
	}
}
