package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenvivan.myapp.R;

import java.util.UUID;

/**
 * Dialog whose window draws edge to edge. It hosts a DialogLayoutView and takes its secure flag
 * and its lifecycle, view-model and saved-state owners from anchorView.
 */
public final class EdgeToEdgeDialog extends BaseComponentDialog {

    public final View anchorView;
    public SimpleCallback touchCallback;
    public DialogOptions owner;
    public final DialogLayoutView composeView;

    public EdgeToEdgeDialog(SimpleCallback touchCallback, DialogOptions properties, View anchorView,
                            LayoutDirectionMode layoutDirection, DensityScale density, UUID uuid, CompositionParent parentComposition, ContentLambda content,
                            boolean isDark) {
        // Applies the floating-dialog theme on top of the anchor's context, so the dialog also
        // picks up the anchor's configuration.
        super(new ContextThemeWrapper(anchorView.getContext(), R.style.EdgeToEdgeFloatingDialogWindowTheme), 0);
        this.touchCallback = touchCallback;
        this.owner = properties;
        this.anchorView = anchorView;

        Window window = getWindow();
        // A dialog without a window cannot host content. If fail ever returns, throw null still
        // ends construction with a NullPointerException.
        if (window == null) {
            ErrorUtil.fail("Dialog has no window");
            throw null;
        }

        // 1 = no title bar
        window.requestFeature(1);
        // A transparent background with system-window fitting off lets the content draw under the
        // system bars.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowUtils.setFitsSystemWindows(window, false);

        Context context = getContext();
        this.owner.getClass();

        SimpleCallback touchCallback2 = this.touchCallback;
        this.composeView = new DialogLayoutView(context, touchCallback2, parentComposition, content);
        composeView.setTag(R.id.compose_view_saveable_id_tag, "Dialog:" + uuid);
        composeView.setClipChildren(false);
        composeView.setElevation(density.toPx(8.0f));
        composeView.setOutlineProvider(new RoundedOutlineProvider(1));
        setContentView(composeView);

        // The dialog is a separate window, so content inside it finds these owners only through
        // tags copied from the anchor.
        composeView.setTag(R.id.view_tree_lifecycle_owner, LifecycleOwners.fromView(anchorView));
        composeView.setTag(R.id.view_tree_view_model_store_owner, ViewModelStoreOwners.fromView(anchorView));
        composeView.setTag(R.id.view_tree_saved_state_registry_owner, SavedStateOwners.fromView(anchorView));

        // This must run after composeView is assigned, because updateWindowState sets its layout
        // direction.
        updateWindowState(this.touchCallback, this.owner, layoutDirection);

        View rootView = window.getDecorView();
        DecorViewHolder decorHolder = new DecorViewHolder(rootView);

        InsetsController insetsController;
        int i = Build.VERSION.SDK_INT;
        // Picks the insets controller by API level: 35 and up, 30 to 34, or older.
        if (i >= 35) {
            insetsController = new InsetsControllerApi35(window, decorHolder);
        } else if (i >= 30) {
            insetsController = new InsetsControllerApi30(window, decorHolder);
        } else {
            insetsController = new InsetsControllerLegacy(window, decorHolder);
        }

        // Light bars go with a light theme so the bar icons stay visible.
        insetsController.setLightStatusBars(!isDark);
        insetsController.setLightNavigationBars(!isDark);

        BackPressHelper.addCallback(this.backPressedDispatcher, this, new DialogBackCallback(this, 0));
    }

    /**
     * Does nothing, so framework cancel requests leave the dialog open. Closing is left to
     * touchCallback and the back callback.
     */
    @Override
    public final void cancel() {
    }

    /**
     * Can run again after construction to apply new options. The secure flag is cleared when the
     * anchor root's params are not window params.
     */
    public final void updateWindowState(SimpleCallback touchCallback, DialogOptions properties, LayoutDirectionMode layoutDirection) {
        this.touchCallback = touchCallback;
        this.owner = properties;
        properties.getClass();

        // 8192 = FLAG_SECURE, copied from the anchor's window
        ViewGroup.LayoutParams layoutParams = this.anchorView.getRootView().getLayoutParams();
        WindowManager.LayoutParams windowParams = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
        boolean secure = (windowParams == null || (windowParams.flags & 8192) == 0) ? false : true;
        Window window = getWindow();
        window.getClass();
        // With mask 8192, the value -8193 (~8192) clears the bit and 8192 sets it, so other flags
        // are left unchanged.
        window.setFlags(secure ? 8192 : -8193, 8192);

        // Ordinal 0 maps to left-to-right (0) and 1 to right-to-left (1). Any other ordinal
        // returns before the window size and soft-input mode are set.
        int ordinal = layoutDirection.ordinal();
        int direction;
        if (ordinal == 0) {
            direction = 0;
        } else if (ordinal == 1) {
            direction = 1;
        } else {
            ErrorUtil.unreachable();
            return;
        }
        composeView.setLayoutDirection(direction);

        Window window1 = getWindow();
        if (window1 != null) {
            // -1 is MATCH_PARENT for width and height, so the window fills the screen.
            window1.setLayout(-1, -1);
        }
        Window window2 = getWindow();
        if (window2 != null) {
            // 48 = adjust nothing, 16 = adjust resize
            window2.setSoftInputMode(Build.VERSION.SDK_INT >= 30 ? 48 : 16);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Dialog reports true when a touch would close it. Since cancel does nothing,
        // touchCallback is what reacts to that touch.
        boolean touchEvent = super.onTouchEvent(event);
        if (touchEvent) {
            this.touchCallback.invoke();
        }
        return touchEvent;
    }
}
