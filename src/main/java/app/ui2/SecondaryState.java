package app.ui2;

/** Marker value that StateSetterAction stores in its state for the secondary choice. */
public final class SecondaryState {
    public static final SecondaryState INSTANCE = new SecondaryState();

    private SecondaryState() {
    }
}
