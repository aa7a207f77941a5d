package activation;

/**
 * Fieldless state with two shared instances, IDLE and SUBMITTING, told apart only by identity.
 */
public final class SpecialKeyA extends ActivationState {
    public static final SpecialKeyA IDLE = new SpecialKeyA();
    public static final SpecialKeyA SUBMITTING = new SpecialKeyA();
}
