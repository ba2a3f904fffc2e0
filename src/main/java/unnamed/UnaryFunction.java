package unnamed;

/** Another name of FrameAction. */
public interface UnaryFunction extends FrameAction {
}
