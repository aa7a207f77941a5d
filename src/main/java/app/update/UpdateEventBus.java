/*
 * Keeps the latest cancellation state and error detail as two state flows, each exposed read-only
 * through asStateFlow, and both start as null. publish writes the detail before the state, so a
 * collector reacting to a new state already finds the matching detail in resultShared.
 */
package app.update;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Latest cancellation state and error published for the update prompt.
 */
public abstract class UpdateEventBus {
	public static final MutableStateFlow<EstadoCancelacion> eventsFlow = StateFlowKt.MutableStateFlow(null);
	public static final StateFlow<EstadoCancelacion> eventsShared = FlowKt.asStateFlow(eventsFlow);
	public static final MutableStateFlow<ErrorDetail> resultFlow = StateFlowKt.MutableStateFlow(null);
	public static final StateFlow<ErrorDetail> resultShared = FlowKt.asStateFlow(resultFlow);

	public static void publish(EstadoCancelacion estado, ErrorDetail detail) {
		resultFlow.setValue(detail);
		eventsFlow.setValue(estado);
	}
}
