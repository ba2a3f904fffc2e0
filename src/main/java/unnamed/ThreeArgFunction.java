package unnamed;

/** Another name of TriFunction. */
public interface ThreeArgFunction extends TriFunction {
}
