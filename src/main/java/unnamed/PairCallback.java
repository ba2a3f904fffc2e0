package unnamed;

/** Another name of TwoArgFunction. */
public interface PairCallback extends TwoArgFunction {
}
