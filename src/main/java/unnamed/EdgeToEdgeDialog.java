/*
 * Full-screen dialog that hosts composed content in a DialogLayoutView, themed and configured from
 * an anchor view. The constructor sets up a title-less transparent window and builds the content
 * view. It then copies the anchor's lifecycle, view-model-store and saved-state owners onto that
 * view, applies window state, sets status and navigation bar appearance from isDark, and registers
 * a back callback. updateWindowState can be called again later to swap the dismiss callback and
 * options and to re-apply the secure flag, layout direction, size and soft-input mode. Framework
 * cancel is ignored; touches that would close the dialog call onDismissRequest instead.
 */
package unnamed;

import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenvivan.myapp.R;

import java.util.UUID;

public final class EdgeToEdgeDialog extends BaseComponentDialog {

    public final View anchorView;
    public SimpleCallback onDismissRequest;
    public DialogOptions properties;
    public final DialogLayoutView composeView;

    public EdgeToEdgeDialog(SimpleCallback onDismissRequest, DialogOptions properties, View anchorView,
                            LayoutDirectionMode layoutDirection, DensityScale density, UUID uuid, CompositionParent parentComposition, ContentLambda content,
                            boolean isDark) {
        // Wraps the anchor's context in the floating dialog theme before the window exists.
        super(new ContextThemeWrapper(anchorView.getContext(), R.style.EdgeToEdgeFloatingDialogWindowTheme), 0);
        this.onDismissRequest = onDismissRequest;
        this.properties = properties;
        this.anchorView = anchorView;

        Window window = getWindow();
        if (window == null) {
            // Stops construction when there is no window; throw null ends the branch if fail
            // returns.
            ErrorUtil.fail("Dialog has no window");
            throw null;
        }

        // Window features must be requested before setContentView below, which is why this comes
        // first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowUtils.setFitsSystemWindows(window, false);

        this.properties.getClass();

        this.composeView = new DialogLayoutView(getContext(), this.onDismissRequest, parentComposition, content);
        // The uuid makes the saveable id tag unique per dialog.
        composeView.setTag(R.id.compose_view_saveable_id_tag, "Dialog:" + uuid);
        composeView.setClipChildren(false);
        // Elevation is 8 density units converted to pixels with the given density.
        composeView.setElevation(density.toPx(8.0f));
        composeView.setOutlineProvider(new RoundedOutlineProvider(1));
        setContentView(composeView);

        composeView.setTag(R.id.view_tree_lifecycle_owner, LifecycleOwners.fromView(anchorView));
        composeView.setTag(R.id.view_tree_view_model_store_owner, ViewModelStoreOwners.fromView(anchorView));
        composeView.setTag(R.id.view_tree_saved_state_registry_owner, SavedStateOwners.fromView(anchorView));

        // Runs the same setup that callers use for later updates, so the first state is applied
        // through one path.
        updateWindowState(this.onDismissRequest, this.properties, layoutDirection);

        DecorViewHolder decorHolder = new DecorViewHolder(window.getDecorView());

        InsetsController insetsController;
        int sdkInt = Build.VERSION.SDK_INT;
        // Chooses the bar-appearance controller by SDK: 35 and above, 30 to 34, and below 30 each
        // use a separate class.
        if (sdkInt >= 35) {
            insetsController = new InsetsControllerApi35(window, decorHolder);
        } else if (sdkInt >= 30) {
            insetsController = new InsetsControllerApi30(window, decorHolder);
        } else {
            insetsController = new InsetsControllerLegacy(window, decorHolder);
        }

        // Light bar icons are requested when the theme is not dark, giving dark icons on a light
        // background and the reverse.
        insetsController.setLightStatusBars(!isDark);
        insetsController.setLightNavigationBars(!isDark);

        BackPressHelper.addCallback(this.backPressedDispatcher, this, new DialogBackCallback(this, 0));
    }

    /**
     * Does nothing, so framework cancel requests leave the dialog open. Closing is left to
     * onDismissRequest and the back callback.
     */
    @Override
    public final void cancel() {
    }

    /**
     * Also called from the constructor; properties must be non-null, since getClass runs on it.
     */
    public final void updateWindowState(SimpleCallback onDismissRequest, DialogOptions properties, LayoutDirectionMode layoutDirection) {
        this.onDismissRequest = onDismissRequest;
        this.properties = properties;
        properties.getClass();

        // FLAG_SECURE is copied from the anchor's window.
        ViewGroup.LayoutParams layoutParams = this.anchorView.getRootView().getLayoutParams();
        // When the anchor's root has no WindowManager.LayoutParams, secure stays false and the
        // flag is cleared.
        WindowManager.LayoutParams windowParams = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
        boolean secure = windowParams != null && (windowParams.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
        Window window = getWindow();
        window.getClass();
        // With the FLAG_SECURE mask, ~FLAG_SECURE clears the bit and FLAG_SECURE sets it, so other
        // flags are left unchanged.
        window.setFlags(secure ? WindowManager.LayoutParams.FLAG_SECURE : ~WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Ordinal 0 maps to left-to-right and 1 to right-to-left. Any other ordinal
        // returns before the window size and soft-input mode are set.
        int ordinal = layoutDirection.ordinal();
        int direction;
        if (ordinal == 0) {
            direction = View.LAYOUT_DIRECTION_LTR;
        } else if (ordinal == 1) {
            direction = View.LAYOUT_DIRECTION_RTL;
        } else {
            // Treated as impossible; the return only ends the method.
            ErrorUtil.unreachable();
            return;
        }
        composeView.setLayoutDirection(direction);

        // The window fills the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // On SDK 30 and later the window is not resized for the keyboard; earlier versions resize
        // it.
        window.setSoftInputMode(Build.VERSION.SDK_INT >= 30 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Dialog reports true when a touch would close it. Since cancel does nothing,
        // onDismissRequest is what reacts to that touch.
        boolean wouldClose = super.onTouchEvent(event);
        if (wouldClose) {
            this.onDismissRequest.invoke();
        }
        return wouldClose;
    }
}
