package activation;

/**
 * Eight fieldless shared instances, slotA to slotH, told apart only by identity.
 */
public final class NavKey extends ActivationStep {
    public static final NavKey slotA = new NavKey();
    public static final NavKey slotB = new NavKey();
    public static final NavKey slotC = new NavKey();
    public static final NavKey slotD = new NavKey();
    public static final NavKey slotE = new NavKey();
    public static final NavKey slotF = new NavKey();
    public static final NavKey slotG = new NavKey();
    public static final NavKey slotH = new NavKey();
}
