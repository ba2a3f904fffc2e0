/*
 * Provides one shared UnsetValue whose index is -1, created at class load.
 */
package unnamed;

public abstract class UnsetMarkers {
    public static final UnsetValue unsetMarker;
    static {
        UnsetValue marker = new UnsetValue();
        marker.index = -1;
        unsetMarker = marker;
    }
}
