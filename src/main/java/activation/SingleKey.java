package activation;

/**
 * Fieldless state, used through the shared instance singleKey.
 */
public final class SingleKey extends ActivationState {
    public static final SingleKey singleKey = new SingleKey();
}
