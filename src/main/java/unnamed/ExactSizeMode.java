/*
 * Singleton size mode whose only own behaviour is its fixed toString text.
 */
package unnamed;

public final class ExactSizeMode implements WidgetSizeMode {
    public static final ExactSizeMode INSTANCE = new ExactSizeMode();

    @Override
    public final String toString() {
        return "SizeMode.Exact";
    }
}
