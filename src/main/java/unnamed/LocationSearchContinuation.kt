/*
 * Geocodes a search query, gathers forecast and air-quality data for the resulting coordinates,
 * and returns a GeocodeSummary, all written as a hand-rolled suspend state machine. Each call to
 * invoke builds a fresh instance. invokeSuspend then resumes from whichever suspension point the
 * state field names: the when block restores locals saved in the fields, and the cascaded step
 * blocks run in order, each saving what later steps need before it may suspend. The three data
 * requests are started together and awaited one by one. Labelled queries are also written to the
 * history store, and the summary goes to the client before it is returned.
 */
package unnamed

import android.location.Address
import android.location.Geocoder
import android.os.Build

/**
 * A two-argument suspend lambda whose constructor parameters are the captured inputs; they stay
 * unchanged in every copy made by create.
 */
class LocationSearchContinuation(
    @JvmField val client: GeocoderClient,
    @JvmField val query: String,
    @JvmField val label: String?,
    @JvmField val timestamp: Long?,
    completion: CoroutineStep?,
) : SuspendLambdaBase(2, completion), BinaryFunction {

    /**
     * Fields from here down mirror invokeSuspend locals so they survive a suspension; each is
     * written just before a suspending call and read back in the matching state branch.
     */
    @JvmField var addressLine: String? = null
    @JvmField var place: PlaceDetails? = null
    @JvmField var dailyTask: DeferredTask? = null
    @JvmField var aqiTask: DeferredTask? = null
    @JvmField var hourlyForecast: ForecastPayload? = null
    @JvmField var dailyForecast: ForecastPayload? = null
    @JvmField var aqiDaily: List<*>? = null
    @JvmField var displayName: String? = null
    @JvmField var summary: GeocodeSummary? = null
    @JvmField var latitude: Double = 0.0
    @JvmField var longitude: Double = 0.0
    /**
     * Resume point: 0 means not started, and 1 to 7 name the suspension the coroutine is waiting
     * on.
     */
    @JvmField var state: Int = 0
    @JvmField var scope: Any? = null

    /**
     * Runs a new copy rather than this instance, so this instance's state stays at 0 and the
     * lambda can be invoked more than once.
     */
    override fun invoke(scopeArgument: Any?, completion: Any?): Any? {
        val scope = scopeArgument as CoroutineScope?
        return (create(completion as CoroutineStep?, scope) as LocationSearchContinuation)
            .invokeSuspend(VoidResult.INSTANCE)
    }

    override fun create(completion: CoroutineStep?, value: Any?): CoroutineStep {
        val continuation = LocationSearchContinuation(client, query, label, timestamp, completion)
        // The scope argument is kept here and read back as the coroutine scope on the first
        // invokeSuspend.
        continuation.scope = value
        return continuation
    }

    /**
     * The value passed in is the result of the call that last suspended, and it reaches the step
     * blocks through pending; for example, resuming with state 4 sets step to 4, skips the first
     * three blocks and reads pending as the daily forecast.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val scope = this.scope as CoroutineScope?
        val client = this.client
        val suspended = SuspendState.COROUTINE_SUSPENDED
        var latitude = 0.0
        var longitude = 0.0
        var addressLine: String? = null
        var place: PlaceDetails? = null
        var dailyTask: DeferredTask? = null
        var aqiTask: DeferredTask? = null
        var hourlyForecast: ForecastPayload? = null
        var dailyForecast: ForecastPayload? = null
        var aqiDaily: List<*>? = null
        var displayName: String? = null
        var triple: ValueTriple? = null
        var pending: Any? = result

        // Restore the saved locals and pick the step the body continues from
        val step: Int
        when (this.state) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                val geocoder = Geocoder(client.context)
                val query = this.query
                // From API 33 the lookup answers through a callback, so the query and state 1 are
                // saved first and the callback's value later resumes into the state 1 branch.
                if (Build.VERSION.SDK_INT >= 33) {
                    this.scope = scope
                    this.addressLine = query
                    this.state = 1
                    val guard = ResumeGuard(ContinuationUtil.intercepted(this), SuspendState.UNDECIDED)
                    GeocoderCompat.lookup(geocoder, query, GeocodeCallback(guard, query))
                    // result() yields either the suspension sentinel, in which case the answer
                    // arrives later through state 1, or the finished triple, in which case the
                    // code carries straight on.
                    pending = guard.result()
                    if (pending === suspended) {
                        return suspended
                    }
                    triple = pending as ValueTriple
                } else {
                    // Older platforms use the blocking lookup and ask for at most one match; a
                    // null list and an empty list are both treated as no match.
                    val addresses: List<Address>? = geocoder.getFromLocationName(query, 1)
                    val address = if (addresses != null) {
                        CollectionUtil.firstOrNull(addresses) as Address?
                    } else {
                        null
                    }
                    if (address == null) {
                        Failures.error(StringUtil.concat("No location match found for '", query, "'."))
                        return null
                    }
                    val foundLatitude = CoordinateMath.round(address.latitude)
                    val foundLongitude = CoordinateMath.round(address.longitude)
                    // An address without a first line falls back to the raw query text.
                    val line = address.getAddressLine(0) ?: query
                    triple = ValueTriple(foundLatitude, foundLongitude, line)
                }
                step = 1
            }
            1 -> {
                ResultChecks.throwOnFailure(result)
                triple = result as ValueTriple
                step = 1
            }
            // States 2 to 6 restore only the locals that later blocks still read, then rejoin the
            // cascade at the block after that suspension.
            2 -> {
                longitude = this.longitude
                latitude = this.latitude
                addressLine = this.addressLine
                ResultChecks.throwOnFailure(result)
                step = 2
            }
            3 -> {
                longitude = this.longitude
                latitude = this.latitude
                aqiTask = this.aqiTask
                dailyTask = this.dailyTask
                place = this.place
                addressLine = this.addressLine
                ResultChecks.throwOnFailure(result)
                step = 3
            }
            4 -> {
                longitude = this.longitude
                latitude = this.latitude
                hourlyForecast = this.hourlyForecast
                aqiTask = this.aqiTask
                place = this.place
                addressLine = this.addressLine
                ResultChecks.throwOnFailure(result)
                step = 4
            }
            5 -> {
                longitude = this.longitude
                latitude = this.latitude
                dailyForecast = this.dailyForecast
                hourlyForecast = this.hourlyForecast
                place = this.place
                addressLine = this.addressLine
                ResultChecks.throwOnFailure(result)
                step = 5
            }
            6 -> {
                longitude = this.longitude
                latitude = this.latitude
                displayName = this.displayName
                aqiDaily = this.aqiDaily
                dailyForecast = this.dailyForecast
                hourlyForecast = this.hourlyForecast
                addressLine = this.addressLine
                ResultChecks.throwOnFailure(result)
                step = 6
            }
            7 -> {
                // The summary was saved before storeSummary suspended, so the coroutine finishes
                // by returning it.
                val summary = this.summary
                ResultChecks.throwOnFailure(result)
                return summary
            }
            else -> {
                Failures.stateError("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        // Each block runs when resuming at or before its step, so a fresh run falls through all of
        // them while a resumed one starts partway.
        if (step <= 1) {
            val found = triple!!
            latitude = (found.first as Number).toDouble()
            longitude = (found.second as Number).toDouble()
            addressLine = found.third as String?
            this.scope = scope
            // Saved before loadPlace because a suspension here resumes in the state 2 branch,
            // which needs these values back.
            this.addressLine = addressLine
            this.latitude = latitude
            this.longitude = longitude
            this.state = 2
            pending = GeocoderClient.loadPlace(this.client, latitude, longitude, this)
            if (pending === suspended) {
                return suspended
            }
        }

        if (step <= 2) {
            place = pending as PlaceDetails?
            // Start all three requests before awaiting any of them
            val hourlyTask: DeferredTask = ScopeBuilders.async(scope, PlaceDataTask(client, place, null, 0))
            val startedDailyTask: DeferredTask = ScopeBuilders.async(scope, PlaceDataTask(client, place, null, 1))
            aqiTask = ScopeBuilders.async(scope, CoordinateTask(client, latitude, longitude, null, 0))
            // The scope is only needed to launch the tasks, so its field is cleared before the
            // first await.
            this.scope = null
            this.addressLine = addressLine
            this.place = place
            this.dailyTask = startedDailyTask
            this.aqiTask = aqiTask
            this.latitude = latitude
            this.longitude = longitude
            this.state = 3
            // The awaiting order only fixes which result is read first; the other two tasks keep
            // running meanwhile.
            pending = hourlyTask.await(this)
            if (pending === suspended) {
                return suspended
            }
            dailyTask = startedDailyTask
        }

        if (step <= 3) {
            hourlyForecast = pending as ForecastPayload?
            this.scope = null
            this.addressLine = addressLine
            this.place = place
            // The daily task is awaited next and the state 4 branch does not restore it, so its
            // field is dropped.
            this.dailyTask = null
            this.aqiTask = aqiTask
            this.hourlyForecast = hourlyForecast
            this.latitude = latitude
            this.longitude = longitude
            this.state = 4
            pending = dailyTask!!.awaitResult(this)
            if (pending === suspended) {
                return suspended
            }
        }

        if (step <= 4) {
            dailyForecast = pending as ForecastPayload?
            this.scope = null
            this.addressLine = addressLine
            this.place = place
            this.dailyTask = null
            this.aqiTask = null
            this.hourlyForecast = hourlyForecast
            this.dailyForecast = dailyForecast
            this.latitude = latitude
            this.longitude = longitude
            this.state = 5
            // The air-quality task comes last; on resume the state 5 branch reads its list from
            // pending.
            pending = aqiTask!!.awaitResult(this)
            if (pending === suspended) {
                return suspended
            }
        }

        if (step <= 5) {
            aqiDaily = pending as List<*>?
            val locality = place!!.locality
            val region = place.region
            val label = this.label
            // The display name combines the optional label with the place's locality, its region
            // and the address line.
            displayName = GeocoderClient.buildDisplayName(label, locality, region, addressLine)
            // Only labelled searches are stored in the history
            if (label != null && !TextChecks.isBlank(label)) {
                val store = client.historyStore
                // A missing timestamp is stored as 0.
                val savedAt = this.timestamp ?: 0L
                val entry = SearchEntry(savedAt, label, addressLine ?: query, latitude, longitude, place.locality, place.region)
                this.scope = null
                this.addressLine = addressLine
                this.place = null
                this.dailyTask = null
                this.aqiTask = null
                this.hourlyForecast = hourlyForecast
                this.dailyForecast = dailyForecast
                this.aqiDaily = aqiDaily
                this.displayName = displayName
                this.latitude = latitude
                this.longitude = longitude
                this.state = 6
                // The store call's own result is not used; whether it suspends or not, the code
                // goes on to build the summary.
                val stored = DbTasks.perform(store.database, false, true, StoreAction(3, store, entry), this)
                if (stored === suspended) {
                    return suspended
                }
            }
        }

        // As with the history entry, the source names the address line or, if that is absent, the
        // query.
        val source = NamedLocationSource(addressLine ?: query)
        val summary = GeocodeSummary(hourlyForecast, dailyForecast, aqiDaily, displayName, latitude, longitude, source)
        // All intermediate fields are cleared to release their references; only the summary stays,
        // for the state 7 branch.
        this.scope = null
        this.addressLine = null
        this.place = null
        this.dailyTask = null
        this.aqiTask = null
        this.hourlyForecast = null
        this.dailyForecast = null
        this.aqiDaily = null
        this.displayName = null
        this.summary = summary
        this.latitude = latitude
        this.longitude = longitude
        this.state = 7
        // If storeSummary completes without suspending, the summary is returned at once; otherwise
        // the state 7 branch returns it on resume.
        if (client.storeSummary(summary, this) !== suspended) {
            return summary
        }
        return suspended
    }
}
