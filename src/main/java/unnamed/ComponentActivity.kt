package unnamed

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import com.zenvivan.MainActivity
import com.zenvivan.myapp.R

/** Owns a lifecycle (read from the view tree's R.id.view_tree_lifecycle_owner tag). */
interface LifecycleOwner

/** Owns saved state (read from the view tree's R.id.view_tree_saved_state_registry_owner tag). */
interface SavedStateOwner

/** Owns a view-model store: view models by class name. */
interface ViewModelStoreOwner {
    val viewModelStore: MutableMap<String, Any>
}

/**
 * An Activity that is lifecycle, view-model-store and saved-state owner, with a result registry over
 * requestPermissions; registerForResult works from the constructor.
 */
abstract class BaseComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner, SavedStateOwner {
    private val launchers = ArrayList<ResultLauncher>()

    /** Kept across configuration changes; closed when the activity finishes. */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override val viewModelStore by lazy { lastNonConfigurationInstance as MutableMap<String, Any>? ?: HashMap() }

    /** Makes a view model of a class with a (Context) constructor from the defaults (the application). */
    @JvmField
    val defaultViewModelFactory = object : TwoArgFunction {
        // The view-model class needs a public (Context) constructor, or getConstructor throws
        // NoSuchMethodException.
        override fun invoke(first: Any?, second: Any?): Any? = (first as Class<*>).getConstructor(Context::class.java).newInstance(second)
    }

    /**
     * The request code is the launcher's index, so launchers must register in the same order on
     * every creation and never be removed.
     */
    fun registerForResult(callback: ResultCallback, contract: ResultContract) =
        ResultLauncher(this, launchers.size, callback, contract).also { launchers += it }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Codes with no launcher go to the default handling.
        val launcher = launchers.getOrNull(requestCode) ?: return super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        launcher.callback.onResult(launcher.contract.parse(permissions, grantResults))
    }

    /**
     * The returned map becomes lastNonConfigurationInstance of the recreated activity.
     */
    override fun onRetainNonConfigurationInstance(): Any = viewModelStore

    override fun onDestroy() {
        super.onDestroy()
        // Closed only when finishing; during a configuration change the same instances pass to the
        // new activity.
        if (!isChangingConfigurations) viewModelStore.values.forEach { (it as? AutoCloseable)?.close() }
    }
}

/** Mode 0 asks for several permissions (String[] -> Map<String, Boolean>), mode 1 for one (String -> Boolean). */
class ResultContract(@JvmField val mode: Int) {
    @Suppress("UNCHECKED_CAST")
    fun permissions(input: Any?): Array<String> = if (mode == 0) input as Array<String> else arrayOf(input as String)

    fun parse(permissions: Array<String>, grants: IntArray): Any =
        if (mode == 0) permissions.indices.associate { permissions[it] to (grants[it] == 0) } else grants.firstOrNull() == 0
}

class ResultLauncher(
    private val activity: Activity,
    private val requestCode: Int,
    @JvmField val callback: ResultCallback,
    @JvmField val contract: ResultContract,
) {
    /**
     * The answer comes back through onRequestPermissionsResult with this request code.
     */
    fun launch(input: Any?) = activity.requestPermissions(contract.permissions(input), requestCode)
}

/** Mode 1: the location-permission answer; loads when fine or coarse location was granted. */
class ActivityCallback(@JvmField val mode: Int, private val activity: MainActivity) : ResultCallback {
    override fun onResult(result: Any?) {
        // Requires a map result, as from a mode 0 contract.
        val granted = result as Map<*, *>
        // Either precision is enough; when both are denied nothing happens.
        if (granted["android.permission.ACCESS_FINE_LOCATION"] == true || granted["android.permission.ACCESS_COARSE_LOCATION"] == true) {
            activity.requestLocationOrLoad()
        }
    }
}

/** Kind 0: the search controller, 1: the motion sensor listener, 2: the view-model defaults (the application). */
class ActivityLambda(private val activity: BaseComponentActivity, @JvmField val kind: Int) : NoArgFunction {
    override fun invoke(): Any = when (kind) {
        0 -> SearchController(activity.applicationContext)
        1 -> MotionSensorListener(activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager, activity.applicationContext)
        else -> activity.application
    }
}

/** Mode 0: the activity's view-model store, 1: its default view-model factory. */
class ActivityProducer(private val activity: BaseComponentActivity, @JvmField val mode: Int) : NoArgFunction {
    override fun invoke(): Any = if (mode == 0) activity.viewModelStore else activity.defaultViewModelFactory
}

/** Runs the factory once, on the first getValue, and keeps its result. */
class LazyValue(factory: NoArgFunction) {
    /**
     * Kotlin's default lazy is synchronized, so the factory runs once even if two threads read
     * first together.
     */
    private val lazy = lazy(factory::invoke)

    fun getValue(): Any? = lazy.value
}

class TypeRef(@JvmField val type: Class<*>)

object ClassRefs {
    @JvmStatic
    fun of(type: Class<*>) = TypeRef(type)
}

/** A view model looked up once: from the store, or made by the factory with the defaults and kept in the store. */
class ViewModelDelegate(@JvmField val mode: Int) {
    @JvmField var viewModelClass: TypeRef? = null
    @JvmField var storeProducer: NoArgFunction? = null
    @JvmField var factoryProducer: NoArgFunction? = null
    @JvmField var defaultsProducer: NoArgFunction? = null
    private var value: Any? = null

    @Suppress("UNCHECKED_CAST")
    fun getValue(): Any = value ?: run {
        // All four fields must be set before the first getValue, or !! throws.
        val type = viewModelClass!!.type
        val store = storeProducer!!.invoke() as MutableMap<String, Any>
        // The store is keyed by class name, so delegates of one class share an instance; the
        // factory must not return null.
        store.getOrPut(type.name) { (factoryProducer!!.invoke() as TwoArgFunction).invoke(type, defaultsProducer!!.invoke())!! }.also { value = it }
    }
}

/** The first non-null [read] of [view] and of its parents, walking up through DispatchFunction mode 0. */
private fun <T> findUp(view: View, read: (View) -> T?): T? =
    generateSequence(view) { DispatchFunction.parentViewFinder.apply(it) as View? }.firstNotNullOfOrNull(read)

object LifecycleOwners {
    @JvmStatic
    fun find(view: View): LifecycleOwner? = findUp(view) { it.getTag(R.id.view_tree_lifecycle_owner) as? LifecycleOwner }

    @JvmStatic
    fun fromView(view: View) = find(view)
}

object ViewModelStoreOwners {
    @JvmStatic
    fun find(view: View): ViewModelStoreOwner? = findUp(view) { DispatchFunction.viewModelOwnerFinder.apply(it) as ViewModelStoreOwner? }

    @JvmStatic
    fun fromView(view: View) = find(view)
}

object SavedStateOwners {
    @JvmStatic
    fun fromView(view: View): SavedStateOwner? = findUp(view) { it.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateOwner }
}

object ContentLayout {
    @JvmField
    val DEFAULT_PARAMS = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** Writes the time to prefs movement_tracker / last_movement_timestamp when the linear-acceleration sensor reports movement. */
class MotionSensorListener(@JvmField val sensorManager: SensorManager, private val context: Context) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        // Destructuring needs at least three values; this sensor reports x, y and z.
        val (x, y, z) = event.values
        // Above 0.5 m/s² (gravity excluded) the device is moving rather than resting.
        if (x * x + y * y + z * z > 0.25f) {
            // Every reading above the threshold writes; edit applies the change asynchronously.
            context.getSharedPreferences("movement_tracker", Context.MODE_PRIVATE).edit { putLong("last_movement_timestamp", System.currentTimeMillis()) }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
