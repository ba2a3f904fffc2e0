package unnamed;

public abstract class UnsetMarkers {
    public static final UnsetValue unsetMarker;
    static {
        UnsetValue ch = new UnsetValue();
        // Index -1 marks the shared instance as unset, distinct from any real index.
        ch.index = -1;
        unsetMarker = ch;
    }
}
