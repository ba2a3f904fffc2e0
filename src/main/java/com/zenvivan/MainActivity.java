/*
 * The main screen. The constructor creates lazy holders, a hand-built view-model delegate for
 * WeatherViewModel, and two permission launchers. onCreate styles the system bars according to SDK
 * level, asks for notification permission on API 33 and above, and installs the Compose content,
 * reusing an existing host view if one is present. onStart registers a linear-acceleration
 * listener, then either requests location permission or starts a weather load. onStop unregisters
 * the listener that onStart registered.
 */
package com.zenvivan;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import androidx.core.content.ContextCompat;

import com.zenvivan.myapp.R;

import unnamed.ActivityCallback;
import unnamed.ActivityLambda;
import unnamed.ActivityProducer;
import unnamed.BarStyle;
import unnamed.BaseComponentActivity;
import unnamed.ClassRefs;
import unnamed.ComposableBlock;
import unnamed.ComposeHostView;
import unnamed.ContentLayout;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeBase;
import unnamed.ErrorUtil;
import unnamed.LazyValue;
import unnamed.LifecycleOwners;
import unnamed.LoadTask;
import unnamed.MainContent;
import unnamed.MotionSensorListener;
import unnamed.NightModeCheck;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.SavedStateOwners;
import unnamed.ScrimColors;
import unnamed.TypeRef;
import unnamed.ViewModelDelegate;
import unnamed.ViewModelStoreOwners;
import unnamed.WeatherViewModel;

public final class MainActivity extends BaseComponentActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * getValue resolves the WeatherViewModel through the store, defaults and factory producers set
     * up in the constructor.
     */
    public final ViewModelDelegate viewModelLazy;

    /**
     * onStop must unregister the same listener instance that onStart registered, and both methods
     * obtain it from this holder.
     */
    public final LazyValue sensorLazy;

    public final LazyValue searchControllerLazy;

    public final ResultLauncher permissionLauncher;

    public final ResultLauncher notificationLauncher;

    public MainActivity() {
        // Each factory captures this activity; the int argument distinguishes which object it
        // builds.
        ActivityLambda searchControllerFactory = new ActivityLambda(this, 0);
        this.searchControllerLazy = new LazyValue(searchControllerFactory);

        ActivityLambda sensorFactory = new ActivityLambda(this, 1);
        this.sensorLazy = new LazyValue(sensorFactory);

        ActivityLambda defaultsProducer = new ActivityLambda(this, 2);
        TypeRef viewModelClass = ClassRefs.of(WeatherViewModel.class);
        ActivityProducer storeProducer = new ActivityProducer(this, 0);
        ActivityProducer factoryProducer = new ActivityProducer(this, 1);

        ViewModelDelegate delegate = new ViewModelDelegate(0);
        delegate.viewModelClass = viewModelClass;
        delegate.storeProducer = storeProducer;
        delegate.defaultsProducer = defaultsProducer;
        delegate.factoryProducer = factoryProducer;
        this.viewModelLazy = delegate;

        // Both launchers are registered during construction, before onCreate, so later calls from
        // onCreate and onStart can launch them.
        ResultContract permissionContract = new ResultContract(0);
        ActivityCallback permissionCallback = new ActivityCallback(1, this);
        this.permissionLauncher = registerForResult(permissionCallback, permissionContract);

        ResultContract notificationContract = new ResultContract(1);
        ErrorUtil notificationCallback = new ErrorUtil(26);
        this.notificationLauncher = registerForResult(notificationCallback, notificationContract);
    }

    /**
     * Either location permission is enough. Example: if only coarse is granted, no request is made
     * and the load runs. If neither is granted, both are requested together and the method returns
     * without loading.
     */
    public final void requestLocationOrLoad() {
        boolean fineGranted = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        boolean coarseGranted = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;

        if (!fineGranted && !coarseGranted) {
            this.permissionLauncher.launch(new String[]{
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            });
            return;
        }
        // The view model is resolved here on first access.
        WeatherViewModel viewModel = (WeatherViewModel) this.viewModelLazy.getValue();
        viewModel.runTask(new LoadTask(viewModel, null));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NightModeCheck nightDetector = NightModeCheck.INSTANCE;
        // The status bar uses 0 for both scrims, while the navigation bar uses the light and dark
        // scrim colors. Both bars take their darkness from the same night-mode check.
        BarStyle statusBarStyle = new BarStyle(0, 0, nightDetector);
        BarStyle navigationBarStyle = new BarStyle(ScrimColors.LIGHT_SCRIM, ScrimColors.DARK_SCRIM, nightDetector);

        View decorView = this.getWindow().getDecorView();
        decorView.getClass();

        // Night mode is evaluated against the decor view's resources, once for each bar.
        boolean statusBarDark = (Boolean) nightDetector.apply(decorView.getResources());
        boolean navigationBarDark = (Boolean) nightDetector.apply(decorView.getResources());
        int sdkInt = Build.VERSION.SDK_INT;

        // The highest matching API level wins: 30 and above, then 29, then 28, otherwise the base
        // styler.
        EdgeToEdgeBase styler;
        if (sdkInt >= 30) {
            styler = new EdgeToEdgeApi30();
        } else if (sdkInt >= 29) {
            styler = new EdgeToEdgeApi29();
        } else if (sdkInt >= 28) {
            styler = new EdgeToEdgeApi28();
        } else {
            styler = new EdgeToEdgeBase();
        }

        Window window = this.getWindow();
        window.getClass();
        styler.setUp(statusBarStyle, navigationBarStyle, window, decorView, statusBarDark, navigationBarDark);

        styler.applyCutout(window);

        // POST_NOTIFICATIONS is only requested at runtime from API 33, and only while it is not
        // yet granted.
        if (sdkInt >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            this.notificationLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }

        MainContent content = new MainContent(this, 0);
        ComposableBlock composeContent = new ComposableBlock(-1046314741, content, true);
        ViewGroup.LayoutParams params = ContentLayout.DEFAULT_PARAMS;

        // The first child of the content frame is checked so that an existing ComposeHostView gets
        // its content replaced instead of a second host being added.
        ViewGroup contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        View firstChild = contentView.getChildAt(0);

        ComposeHostView existingView;
        if (firstChild instanceof ComposeHostView) {
            existingView = (ComposeHostView) firstChild;
        } else {
            existingView = null;
        }

        if (existingView != null) {
            existingView.setParentCompositionContext(null);
            existingView.setContent(composeContent);
        } else {
            ComposeHostView composeView = new ComposeHostView(this);
            composeView.setParentCompositionContext(null);
            composeView.setContent(composeContent);

            View decorRoot = this.getWindow().getDecorView();
            // Each view-tree owner tag is set only if none is found yet, and all are set before
            // setContentView attaches the host, so the composition can find the lifecycle,
            // view-model store and saved-state registry from the decor view.
            if (LifecycleOwners.find(decorRoot) == null) {
                decorRoot.setTag(R.id.view_tree_lifecycle_owner, this);
            }
            if (ViewModelStoreOwners.find(decorRoot) == null) {
                decorRoot.setTag(R.id.view_tree_view_model_store_owner, this);
            }
            if (SavedStateOwners.fromView(decorRoot) == null) {
                decorRoot.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }
            this.setContentView(composeView, params);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        MotionSensorListener listener = (MotionSensorListener) this.sensorLazy.getValue();
        SensorManager sensorManager = listener.sensorManager;
        // The listener is registered in onStart and removed in onStop, so it only runs while the
        // activity is started.
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
        // This runs on every start, so the permission check and the load repeat each time the
        // activity becomes visible.
        requestLocationOrLoad();
    }

    @Override
    public final void onStop() {
        super.onStop();
        MotionSensorListener listener = (MotionSensorListener) this.sensorLazy.getValue();
        listener.sensorManager.unregisterListener(listener);
    }
}
