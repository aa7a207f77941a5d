package activation;

/**
 * Fieldless state with two shared instances, primary and secondary, told apart only by identity.
 */
public final class SpecialKeyA extends ActivationState {
    public static final SpecialKeyA primary = new SpecialKeyA();
    public static final SpecialKeyA secondary = new SpecialKeyA();
}
