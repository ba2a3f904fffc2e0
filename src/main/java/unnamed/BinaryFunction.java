package unnamed;

/** Another name of TwoArgFunction. */
public interface BinaryFunction extends TwoArgFunction {
}
