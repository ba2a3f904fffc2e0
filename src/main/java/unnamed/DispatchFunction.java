/*
 * Single-argument function whose behaviour is picked by a mode number. The three shared instances
 * use modes 0 to 2: the View parent of a view, the ViewModelStoreOwner stored in a view's tag, and
 * an element's simple class name. The other modes read flags with a default, update a traversal
 * node, or test a modifier's type.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import com.zenvivan.myapp.R;

public final class DispatchFunction extends ArityLambda implements FrameAction {
    public static final DispatchFunction parentViewFinder = new DispatchFunction(1, 0);
    public static final DispatchFunction viewModelOwnerFinder = new DispatchFunction(1, 1);
    public static final DispatchFunction simpleNameFinder = new DispatchFunction(1, 2);
    /**
     * Chooses the branch in apply. Values 0 to 9 have their own cases, and any other value falls
     * to the default.
     */
    public final int mode;

    public DispatchFunction(int arity, int mode) {
        super(arity);
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                View view = (View) obj;
                // getClass throws NullPointerException on a null view, so this works as a null
                // check.
                view.getClass();
                ViewParent parent = view.getParent();
                // A parent that is not a View, such as the root of the hierarchy, yields null.
                return parent instanceof View ? parent : null;
            case 1:
                View view2 = (View) obj;
                view2.getClass();
                Object tag = view2.getTag(R.id.view_tree_view_model_store_owner);
                // A missing tag, or a tag that is not a ViewModelStoreOwner, gives null.
                return tag instanceof ViewModelStoreOwner ? tag : null;
            case 2:
                NamedElement element = (NamedElement) obj;
                element.getClass();
                return element.getClass().getSimpleName();
            case 3:
                // Modes 3 and 4 treat an absent flag as true, while modes 5 and 7 treat it as
                // false.
                Boolean flag = Converters.readFlag((FlagSource) obj);
                return Boolean.valueOf(flag != null ? flag.booleanValue() : true);
            case 4:
                Boolean flag2 = Converters.readFlag((FlagSource) obj);
                return Boolean.valueOf(flag2 != null ? flag2.booleanValue() : true);
            case 5:
                Boolean flag3 = Converters.readFlag((FlagSource) obj);
                return Boolean.valueOf(flag3 != null ? flag3.booleanValue() : false);
            case 6:
                TraversalNode traversalNode = (TraversalNode) obj;
                TraversalAction action = TraversalAction.SkipSubtreeAndContinueTraversal;
                // Only an attached owner clears the node's pending value and continues into its
                // children; otherwise the subtree is skipped.
                if (traversalNode.owner.attached) {
                    traversalNode.pending = null;
                    action = TraversalAction.ContinueTraversal;
                }
                return action;
            case 7:
                Boolean flag4 = Converters.readFlag((FlagSource) obj);
                return Boolean.valueOf(flag4 != null ? flag4.booleanValue() : false);
            case 8:
                ((Number) obj).intValue();
                return null;
            case 9:
                ColorModifier colorModifier = (ColorModifier) obj;
                // True only when the modifier is also a TargetModifier.
                return Boolean.valueOf(colorModifier instanceof TargetModifier);
            default:
                ((Candidate) obj).getClass();
                return Boolean.TRUE;
        }
    }

    /**
     * The boolean argument is ignored and the arity is always 1.
     */
    public DispatchFunction(int arity, int mode, boolean flag) {
        super(1);
        this.mode = mode;
    }

    /**
     * The value argument is ignored and the arity is always 1.
     */
    public DispatchFunction(int mode, Object value) {
        super(1);
        this.mode = mode;
    }
}
