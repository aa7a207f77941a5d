package app.update;

/**
 * Latest cancellation state and error published for the update prompt.
 */
public abstract class UpdateEventBus {
	public static final d9.f1_2 eventsFlow = d9.u0_2.c(null);
	public static final d9.o0_2 eventsShared = new d9.o0_2(eventsFlow);
	public static final d9.f1_2 resultFlow = d9.u0_2.c(null);
	public static final d9.o0_2 resultShared = new d9.o0_2(resultFlow);

	/**
	 * Writes the error detail first, then the cancellation state.
	 */
	public static void publish(EstadoCancelacion estado, ErrorDetail detail) {
		resultFlow.i(detail);
		eventsFlow.j(null, estado);
	}
}
