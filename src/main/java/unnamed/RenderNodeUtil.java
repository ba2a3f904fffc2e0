package unnamed;

import android.graphics.RenderNode;

public final class RenderNodeUtil {
    public static final RenderNodeUtil INSTANCE = new RenderNodeUtil();

    /**
     * Frees the node's recorded drawing commands; the node must be re-recorded before it draws
     * again.
     */
    public final void discard(RenderNode renderNode) {
        renderNode.discardDisplayList();
    }
}
