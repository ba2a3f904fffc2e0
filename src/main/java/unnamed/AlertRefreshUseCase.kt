/*
 * Holds the values for one of several roles in a single object. The integer kind records which
 * constructor ran, and that decides how the six untyped slots are read. Kind 0 holds drawable id
 * lists for getTintList. Kind 3 holds a request that createBuilder and toString read back in the
 * same slot order. Kind 5 holds the forecast dependencies: fetchPointData, the three location
 * loaders and storeForecast cast these slots and feed each other's results. Each member casts
 * slots to the types its own kind stores, so a member called on a holder of another kind fails at
 * the cast.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import android.view.MenuItem
import com.zenvivan.myapp.R
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Holder shared by several roles; [kind] tells which constructor filled the slots
 * and how they are read.
 */
class AlertRefreshUseCase {

    /**
     * Set once by each constructor to 0 to 5. Only toString branches on it; every other member
     * assumes the right kind through its casts.
     */
    @JvmField
    val kind: Int

    /**
     * The only slot that can't be reassigned. It is the url for kind 3, the points API for kind 5,
     * the initializer for kind 4, the subject for kind 2 and the read-only set view for kind 1.
     */
    @JvmField
    val first: Any?

    @JvmField
    var second: Any? = null

    /**
     * Headers for kind 3 and the point DAO for kind 5; fetchPointData reads it from there.
     */
    @JvmField
    var third: Any? = null

    /**
     * For kind 5 this is the forecast cache DAO that loadSavedLocation and storeForecast cast it
     * to; for kind 3 it is the nullable body.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * The location provider for kind 5, the tags map for kind 3, and ClientOptions.DEFAULT for
     * kind 1.
     */
    @JvmField
    var fifth: Any? = null

    /**
     * Kind 5 stores the Context that storeForecast passes to the widget update. Kind 2 stores its
     * initial state here, and kind 0 stores a drawable id list.
     */
    @JvmField
    var sixth: Any? = null

    /** Drawable id lists used by [getTintList]. */
    constructor() {
        // Kind 0. getTintList reads the id lists in second, fifth and sixth through its else
        // branch.
        kind = 0
        first = intArrayOf(
            R.drawable.abc_textfield_search_default_mtrl_alpha,
            R.drawable.abc_textfield_default_mtrl_alpha,
            R.drawable.abc_ab_share_pack_mtrl_alpha
        )
        // Ids here get the theme's colorControlNormal list in getTintList; this list is checked
        // before fifth and sixth.
        second = intArrayOf(
            R.drawable.abc_ic_commit_search_api_mtrl_alpha,
            R.drawable.abc_seekbar_tick_mark_material,
            R.drawable.abc_ic_menu_share_mtrl_alpha,
            R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
            R.drawable.abc_ic_menu_cut_mtrl_alpha,
            R.drawable.abc_ic_menu_selectall_mtrl_alpha,
            R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        )
        third = intArrayOf(
            R.drawable.abc_textfield_activated_mtrl_alpha,
            R.drawable.abc_textfield_search_activated_mtrl_alpha,
            R.drawable.abc_cab_background_top_mtrl_alpha,
            R.drawable.abc_text_cursor_material,
            R.drawable.abc_text_select_handle_left_mtrl,
            R.drawable.abc_text_select_handle_middle_mtrl,
            R.drawable.abc_text_select_handle_right_mtrl
        )
        fourth = intArrayOf(
            R.drawable.abc_popup_background_mtrl_mult,
            R.drawable.abc_cab_background_internal_bg,
            R.drawable.abc_menu_hardkey_panel_mtrl_mult
        )
        // Ids here map to the abc_tint_default color list in getTintList.
        fifth = intArrayOf(
            R.drawable.abc_tab_indicator_material,
            R.drawable.abc_textfield_search_material
        )
        // Ids here map to the abc_tint_btn_checkable color list, covering both the static and
        // animated check and radio drawables.
        sixth = intArrayOf(
            R.drawable.abc_btn_check_material,
            R.drawable.abc_btn_radio_material,
            R.drawable.abc_btn_check_material_anim,
            R.drawable.abc_btn_radio_material_anim
        )
    }

    constructor(initializer: ValueInitializer) {
        // Kind 4 keeps the initializer in first and starts second at LazyState.UNINITIALIZED; the
        // other four slots are set to null explicitly.
        kind = 4
        first = initializer
        second = LazyState.UNINITIALIZED
        third = null
        fourth = null
        fifth = null
        sixth = null
    }

    /** Request: url, method, headers, body and tags. */
    constructor(url: WebAddress, method: String, headers: HeaderSet, body: PayloadBody?, tags: Map<*, *>) {
        // Kind 3 keeps the order url, method, headers, body, tags in first through fifth, the same
        // order createBuilder and toString read. sixth stays null.
        kind = 3
        first = url
        second = method
        third = headers
        fourth = body
        fifth = tags
    }

    constructor(
        pointsApi: PointsApiService,
        forecastApi: ForecastApi,
        pointDao: PointDao,
        cacheDao: ForecastCacheDao,
        locationProvider: LocationProvider,
        context: Context
    ) {
        // Kind 5. fetchPointData uses first and third, loadSavedLocation and storeForecast use
        // fourth, fetchDeviceLocation uses fifth and storeForecast uses sixth.
        kind = 5
        first = pointsApi
        second = forecastApi
        third = pointDao
        fourth = cacheDao
        fifth = locationProvider
        sixth = context
    }

    constructor(set: Set<*>?, label: String?, detail: String?) {
        kind = 1
        // A null set becomes the shared empty set; otherwise first is a read-only view that still
        // reflects later changes to the caller's set.
        first = if (set == null) Collections.EMPTY_SET else Collections.unmodifiableSet(set)
        val map: Map<*, *> = Collections.EMPTY_MAP
        third = label
        fourth = detail
        fifth = ClientOptions.DEFAULT
        // Copies the current elements, so second, built from this copy, does not follow later
        // changes to the caller's set the way first does.
        val combined = HashSet<Any?>(first as Collection<*>)
        val iterator = map.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()!!.javaClass
            Errors.missingValue()
            throw NullPointerException()
        }
        second = Collections.unmodifiableSet(combined)
    }

    constructor(subject: Subject) {
        // Kind 2 sets only first and sixth; second to fifth keep their null defaults.
        kind = 2
        first = subject
        sixth = InitialState.VALUE
    }

    companion object {

        /**
         * Looks up the grid point for the rounded coordinates, using the cached entry when present
         * and otherwise fetching and caching it.
         */
        @JvmStatic
        suspend fun fetchPointData(
            useCase: AlertRefreshUseCase,
            latitude: Double,
            longitude: Double
        ): PointEntity {
            // The holder must be kind 5, where third is the point DAO and first is the points API.
            val pointDao = useCase.third as PointDao
            val roundedLatitude = Coordinates.round(latitude)
            val roundedLongitude = Coordinates.round(longitude)
            // The key joins the two rounded values with a comma. If rounding gives 39.74 and
            // -104.99, the key is "39.74,-104.99", so nearby coordinates that round alike share
            // one cached point.
            val key = "$roundedLatitude,$roundedLongitude"
            // A null result means no point is stored for this key, and the method falls through to
            // the network.
            val cached = DatabaseCalls.perform(pointDao.database, true, false, KeyedQuery(key, 0)) as PointEntity?
            if (cached != null) {
                return cached
            }
            // The request sends the same rounded values used in the key, so the stored entry
            // matches what the next lookup for that key will ask for.
            val response = try {
                (useCase.first as PointsApiService).getPoints(roundedLatitude.toString(), roundedLongitude.toString())
            } catch (e: HttpStatusException) {
                // Only a 404 is replaced with a readable message; any other HTTP status exception
                // is rethrown unchanged.
                if (e.code == 404) {
                    throw Exception("Unable to retrieve location. The National Weather Service only provides data for the United States.")
                }
                throw e
            }
            val properties = response.properties
            val relativeLocation = properties.relativeLocation
            // city and state stay null when the response has no relative location or no properties
            // inside it; PointEntity accepts them as null.
            val city = relativeLocation?.properties?.city
            val state = relativeLocation?.properties?.state
            // The entity is stamped with the current time in milliseconds.
            val point = PointEntity(
                key,
                properties.gridId,
                properties.gridX,
                properties.gridY,
                properties.forecastUrl,
                properties.forecastHourlyUrl,
                properties.forecastGridDataUrl,
                properties.timeZone,
                city,
                state,
                System.currentTimeMillis()
            )
            // The insert runs before the return, so the next call with the same rounded
            // coordinates is answered from the database.
            DatabaseCalls.perform(pointDao.database, false, true, InsertAction(1, pointDao, point))
            return point
        }

        /**
         * Item id and order are both MenuOptions.indexOf(option), so an item sorts by the same
         * number it is found by. Indexes 0 to 3 map to copy, paste, cut and select all. Any other
         * index calls Errors.unmatchedBranch and returns without adding anything.
         */
        @JvmStatic
        fun addMenuItem(option: Int, menu: Menu) {
            val id = MenuOptions.indexOf(option)
            val order = MenuOptions.indexOf(option)
            val titleRes = when (MenuOptions.indexOf(option)) {
                0 -> android.R.string.copy
                1 -> android.R.string.paste
                2 -> android.R.string.cut
                3 -> android.R.string.selectAll
                else -> {
                    Errors.unmatchedBranch()
                    return
                }
            }
            menu.add(0, id, order, titleRes).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        /** Adds the item when a callback exists, removes it when there is none. */
        @JvmStatic
        fun updateMenuItem(menu: Menu, option: Int, callback: MenuCallback?) {
            // The item is looked up by the same index id addMenuItem assigns. Adding only when it
            // is absent prevents duplicate items, and with a callback and an item already present
            // nothing changes.
            if (callback != null && menu.findItem(MenuOptions.indexOf(option)) == null) {
                addMenuItem(option, menu)
                return
            }
            if (callback == null && menu.findItem(MenuOptions.indexOf(option)) != null) {
                menu.removeItem(MenuOptions.indexOf(option))
            }
        }

        /**
         * A linear scan; an empty array returns false.
         */
        @JvmStatic
        fun containsInt(array: IntArray, value: Int): Boolean {
            for (v in array) if (v == value) return true
            return false
        }

        /** Returns [name] if not blank, else "city, state" if not blank, else [fallback]. */
        @JvmStatic
        fun pickNonBlank(name: String?, city: String?, state: String?, fallback: String?): String? {
            if (name != null && !name.isBlank()) return name
            // Null parts are dropped before joining. For example, city "Austin" with a null state
            // gives "Austin", and both null give an empty string, which falls back to fallback.
            val joined = listOfNotNull(city, state).joinToString(", ")
            return if (joined.isBlank()) fallback else joined
        }

        /**
         * ColorStateList takes the first entry whose state matches, so disabled must come before
         * pressed and focused, and the empty state must come last as the default.
         */
        @JvmStatic
        fun createTintList(context: Context, baseColor: Int): ColorStateList {
            val colors = IntArray(4)
            val rippleColor = ThemeColors.color(context, R.attr.colorControlHighlight)
            val states = arrayOfNulls<IntArray>(4)

            // The disabled color comes from colorButtonNormal rather than baseColor, so it does
            // not change with the base color passed in.
            states[0] = ThemeColors.disabledState; colors[0] = ThemeColors.disabledColor(context, R.attr.colorButtonNormal)

            // Pressed and focused share one color: the theme highlight composited over baseColor.
            states[1] = ThemeColors.pressedState; colors[1] = ColorBlending.composite(rippleColor, baseColor)

            states[2] = ThemeColors.focusedState; colors[2] = ColorBlending.composite(rippleColor, baseColor)

            // With baseColor 0, as the borderless button passes, the default state is transparent.
            states[3] = ThemeColors.emptyState; colors[3] = baseColor

            return ColorStateList(states, colors)
        }

        /**
         * Builds a three-layer bar: the full star as background, the half star as secondary
         * progress and a second copy of the full star as progress.
         */
        @JvmStatic
        fun createRatingDrawable(loader: DrawableLoader, context: Context, sizeRes: Int): LayerDrawable {
            val dim = context.resources.getDimensionPixelSize(sizeRes)
            val bmOut: BitmapDrawable
            val bmProg: BitmapDrawable

            // Both loads use !!, so a null drawable from the loader throws here.
            val starDrawable = loader.getDrawable(context, R.drawable.abc_star_black_48dp)!!
            val halfStarDrawable = loader.getDrawable(context, R.drawable.abc_star_half_black_48dp)!!

            // A bitmap drawable already at dim by dim is reused as is. Anything else is drawn onto
            // a new dim by dim ARGB_8888 bitmap.
            if (starDrawable is BitmapDrawable &&
                starDrawable.intrinsicWidth == dim && starDrawable.intrinsicHeight == dim) {
                bmOut = starDrawable
                // The progress layer gets its own BitmapDrawable over the same bitmap, so the tile
                // mode set below does not change the background layer.
                bmProg = BitmapDrawable(starDrawable.bitmap)
            } else {
                val bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                starDrawable.setBounds(0, 0, dim, dim)
                starDrawable.draw(canvas)
                bmOut = BitmapDrawable(bitmap)
                bmProg = BitmapDrawable(bitmap)
            }
            // Only the progress layer repeats across its width, so a wider bounds shows a row of
            // stars.
            bmProg.setTileModeX(Shader.TileMode.REPEAT)

            val bmHalf = if (halfStarDrawable is BitmapDrawable &&
                halfStarDrawable.intrinsicWidth == dim && halfStarDrawable.intrinsicHeight == dim) {
                halfStarDrawable
            } else {
                val bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                halfStarDrawable.setBounds(0, 0, dim, dim)
                halfStarDrawable.draw(canvas)
                BitmapDrawable(bitmap)
            }

            // The array order gives the layer indexes that the three setId calls below refer to.
            val layers = arrayOf<Drawable>(bmOut, bmHalf, bmProg)
            val layerDrawable = LayerDrawable(layers)
            layerDrawable.setId(0, android.R.id.background)
            layerDrawable.setId(1, android.R.id.secondaryProgress)
            layerDrawable.setId(2, android.R.id.progress)
            return layerDrawable
        }

        @JvmStatic
        fun applyTint(drawable: Drawable, color: Int, mode: PorterDuff.Mode?) {
            // mutate() stops the color filter from reaching other drawables that share this one's
            // constant state. A null mode uses TintFilters.DEFAULT_MODE.
            drawable.mutate().colorFilter = TintFilters.create(color, mode ?: TintFilters.DEFAULT_MODE)
        }
    }

    /**
     * Specific drawable ids are matched first. The else branch then checks the id lists in second,
     * fifth and sixth in that order, then the seek bar thumb, and returns null for anything else.
     * The holder must be kind 0, or those casts fail.
     */
    fun getTintList(context: Context, resId: Int): ColorStateList? {
        return when (resId) {
            R.drawable.abc_edit_text_material -> ColorResources.stateList(context, R.color.abc_tint_edittext)
            R.drawable.abc_switch_track_mtrl_alpha -> ColorResources.stateList(context, R.color.abc_tint_switch_track)
            R.drawable.abc_switch_thumb_material -> {
                val colorStateList = ThemeColors.colorStateList(context, R.attr.colorSwitchThumbNormal)
                val states: Array<IntArray>
                val colors: IntArray
                // When the theme gives no stateful list, all three colors come from theme
                // attributes. Otherwise the disabled and default colors come from the theme's own
                // list, and only the checked color comes from colorControlActivated.
                if (colorStateList == null || !colorStateList.isStateful) {
                    states = arrayOfNulls<IntArray>(3) as Array<IntArray>
                    colors = IntArray(3)
                    states[0] = ThemeColors.disabledState
                    colors[0] = ThemeColors.disabledColor(context, R.attr.colorSwitchThumbNormal)
                    states[1] = ThemeColors.checkedState
                    colors[1] = ThemeColors.color(context, R.attr.colorControlActivated)
                    states[2] = ThemeColors.emptyState
                    colors[2] = ThemeColors.color(context, R.attr.colorSwitchThumbNormal)
                } else {
                    states = arrayOfNulls<IntArray>(3) as Array<IntArray>
                    colors = IntArray(3)
                    states[0] = ThemeColors.disabledState
                    // A 0 default means a list with no disabled entry yields color 0 here.
                    colors[0] = colorStateList.getColorForState(states[0], 0)
                    states[1] = ThemeColors.checkedState
                    colors[1] = ThemeColors.color(context, R.attr.colorControlActivated)
                    states[2] = ThemeColors.emptyState
                    colors[2] = colorStateList.defaultColor
                }
                ColorStateList(states, colors)
            }
            // The default, borderless and colored buttons share createTintList and differ only in
            // base color: colorButtonNormal, 0 or colorAccent.
            R.drawable.abc_btn_default_mtrl_shape -> createTintList(context, ThemeColors.color(context, R.attr.colorButtonNormal))
            R.drawable.abc_btn_borderless_material -> createTintList(context, 0)
            R.drawable.abc_btn_colored_material -> createTintList(context, ThemeColors.color(context, R.attr.colorAccent))
            R.drawable.abc_spinner_mtrl_am_alpha, R.drawable.abc_spinner_textfield_background_material -> ColorResources.stateList(context, R.color.abc_tint_spinner)
            else -> {
                if (containsInt(second as IntArray, resId)) ThemeColors.colorStateList(context, R.attr.colorControlNormal)
                else if (containsInt(fifth as IntArray, resId)) ColorResources.stateList(context, R.color.abc_tint_default)
                else if (containsInt(sixth as IntArray, resId)) ColorResources.stateList(context, R.color.abc_tint_btn_checkable)
                else if (resId == R.drawable.abc_seekbar_thumb_material) ColorResources.stateList(context, R.color.abc_tint_seek_thumb)
                else null
            }
        }
    }

    /**
     * Loads forecast data for the device's current location.
     *
     * @return [RefreshResult] for the current position
     */
    suspend fun fetchDeviceLocation(): RefreshResult? {
        // The holder must be kind 5, where fifth is the location provider.
        val location = (fifth as LocationProvider).currentLocation()
        // Without a location, Errors.illegalState throws and no forecast is requested.
        if (location == null) {
            Errors.illegalState("Could not get the current device location. Make sure location is on and try again.")
            return null
        }
        // The task is tagged with DeviceLocationSource, and its result is returned as is, without
        // storeForecast.
        return Coroutines.scoped(
            ForecastTask(this, location.latitude, location.longitude, DeviceLocationSource, null)
        )
    }

    /**
     * Fetch forecast data for a saved location entity,
     * returning RefreshResult with location label.
     *
     * @param location The LocationEntity with coordinates
     * @return [RefreshResult]
     */
    suspend fun loadHomeLocationData(location: LocationEntity): RefreshResult {
        // The cast assumes the task returned a result; this method does not return null.
        val result = Coroutines.scoped(
            ForecastTask(this, location.latitude, location.longitude, SearchLocationSource, null)
        ) as RefreshResult
        // The label falls back from the entity's label, to "city, state" (nulls dropped), to the
        // address.
        var label = location.label
        if (label.isBlank()) {
            label = listOfNotNull(location.city, location.state).joinToString(", ")
            if (label.isBlank()) {
                label = location.address
            }
        }
        // The source keeps the entity's label as given, even when the label fell back.
        val source = NamedLocationSource(location.label)
        // Keeps the forecast data and coordinates from the task, swapping in the fallback label
        // and the named source.
        val updated = RefreshResult(
            result.daily,
            result.hourly,
            result.alerts,
            label,
            result.latitude,
            result.longitude,
            source
        )
        // Cached before returning, so the stored entry and widgets follow the last home location
        // loaded.
        storeForecast(updated)
        return updated
    }

    /** Loads forecast data for the location of the cached forecast entry, if any. */
    suspend fun loadSavedLocation(): RefreshResult? {
        val cacheDao = fourth as ForecastCacheDao
        // With nothing cached, the method returns null before any forecast task starts.
        val entry = DatabaseCalls.perform(cacheDao.database, true, false, SimpleQuery(7)) as ForecastCacheEntry?
            ?: return null
        // Refetches using the cached coordinates, tagged with SavedLocationSource.
        return Coroutines.scoped(
            ForecastTask(this, entry.latitude, entry.longitude, SavedLocationSource, null)
        )
    }

    /** Cache the first forecast period in the database and refresh the widgets. */
    suspend fun storeForecast(data: RefreshResult) {
        // With no daily periods the method returns early, so nothing is stored and the widgets are
        // not refreshed.
        val period = data.daily.properties.periods.firstOrNull() ?: return
        var precipitation: Int? = null
        // Precipitation uses the first daily period, then the first hourly period. It
        // stays null when neither has a value.
        val value = period.precipitationChance?.value
        if (value != null) {
            precipitation = value.toInt()
        } else {
            val hourlyValue = data.hourly?.properties?.periods?.firstOrNull()?.precipitationChance?.value
            if (hourlyValue != null) {
                precipitation = hourlyValue.toInt()
            }
        }
        val cacheDao = fourth as ForecastCacheDao
        // Null and blank texts get placeholders: "Forecast unavailable" for the summary and "--"
        // for the detail and the wind.
        val shortForecast = period.shortForecast ?: ""
        val summary = if (shortForecast.isBlank()) "Forecast unavailable" else shortForecast
        val detailedForecast = period.detailedForecast ?: ""
        val detail = if (detailedForecast.isBlank()) "--" else detailedForecast
        val windSpeed = period.windSpeed ?: ""
        val wind = if (windSpeed.isBlank()) "--" else windSpeed
        // Only the first daily period is stored, with the current time in milliseconds and its
        // daytime flag.
        val entry = ForecastCacheEntry(
            0,
            data.locationLabel,
            data.latitude,
            data.longitude,
            period.temperature,
            period.temperatureUnit,
            summary,
            precipitation,
            detail,
            wind,
            4,
            System.currentTimeMillis(),
            period.isDaytime
        )
        DatabaseCalls.perform(cacheDao.database, false, true, InsertAction(5, cacheDao, entry))
        // The widget refresh runs after the insert and needs a kind 5 holder, whose sixth slot is
        // a Context.
        WidgetUpdates.updateAll(com.zenvivan.worker.NwsWidget(), sixth as Context)
    }

    /**
     * The holder must be kind 3. The builder receives the same url, method and body, while headers
     * and tags come as new copies.
     */
    fun createBuilder(): RequestDraft {
        val builder = RequestDraft(0)
        builder.tags = LinkedHashMap<Any?, Any?>()
        builder.url = first as WebAddress
        builder.method = second as String
        builder.body = fourth as PayloadBody?
        val tags = fifth as Map<*, *>
        // The tags always end up in a new LinkedHashMap, so changes made through the builder do
        // not reach this request's map; key order is kept.
        builder.tags = if (tags.isEmpty()) LinkedHashMap<Any?, Any?>() else LinkedHashMap<Any?, Any?>(tags)
        builder.headers = (third as HeaderSet).toBuilder()
        return builder
    }

    override fun toString(): String {
        // Only kind 3 gets the request format; every other kind uses the default object string.
        when (kind) {
            3 -> {
                val tags = fifth as Map<*, *>
                // For example, GET with headers A:1 and B:2 and no tags gives "Request{method=GET,
                // url=<url>, headers=[A:1, B:2]}". The headers part is left out when there are
                // none, and the tags part when the map is empty.
                return buildString {
                    append("Request{method=")
                    append(second as String)
                    append(", url=")
                    append(first as WebAddress)
                    val headers = third as HeaderSet
                    if (headers.size != 0) {
                        append(", headers=[")
                        headers.forEachIndexed { index, pair: ValuePair ->
                            val name = pair.first
                            val value = pair.second
                            // A separator goes before every pair except the first, so the list has
                            // no leading or trailing comma.
                            if (index > 0) append(", ")
                            append(name)
                            append(':')
                            append(value)
                        }
                        append(']')
                    }
                    if (tags.isNotEmpty()) {
                        append(", tags=")
                        append(tags)
                    }
                    append('}')
                }
            }
            else -> return super.toString()
        }
    }
}
