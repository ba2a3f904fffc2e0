/*
 * Modifier node that takes part in semantics but adds nothing to the receiver.
 */
package unnamed;

public final class NoOpSemanticsListener extends BaseModifierNode implements SemanticsContributor {
    @Override
    public final void applySemantics(SemanticsSink receiver) {
    }
}
