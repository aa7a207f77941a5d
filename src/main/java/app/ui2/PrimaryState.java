package app.ui2;

/** Marker value that StateSetterAction stores in its state for the primary choice. */
public final class PrimaryState {
    public static final PrimaryState INSTANCE = new PrimaryState();

    private PrimaryState() {
    }
}
