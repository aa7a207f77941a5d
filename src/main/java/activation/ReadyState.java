package activation;

/**
 * Fieldless ActivationStep singleton; LifecycleObserverAdapter tests for it with instanceof.
 */
public final class ReadyState extends ActivationStep {
    public static final ReadyState readyState = new ReadyState();
}
