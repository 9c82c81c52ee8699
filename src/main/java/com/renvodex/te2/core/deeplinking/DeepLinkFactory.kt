/*
 * Turns a URL into one value of the sealed DeepLink hierarchy, which callers can then route on. A
 * companion entry point checks the URL against the base link prefix and parses it with Uri. It
 * then builds a short-lived factory instance; during construction, that instance splits the path
 * into an optional venue prefix and id, a feature category and a feature, and collects the query
 * parameters. The private create() matches the category and feature segments against the private
 * enums, reads whatever query parameters that case needs, and falls back to DeepLink.UNSUPPORTED
 * when something is missing or unknown. The entry point then copies the factory's venueId onto the
 * result. The companion's helpers build canonical venue URLs and feed them through that same entry
 * point, and a non-throwing wrapper turns any exception into UNSUPPORTED.
 */
package com.renvodex.te2.core.deeplinking

import android.net.Uri
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.CoreModule
import com.renvodex.te2.core.extensions.ifNotExpectedRecordException
import timber.log.Timber

/**
 * Factory class to resolve deep links based on url parts
 */
class DeepLinkFactory private constructor(uri: Uri) {
    /**
     * Assigned in init. It is non-null only when a configured venue id appears among the first two
     * path segments. It is then read from index 1 if the literal segment "venue" is also there,
     * and from index 0 otherwise.
     */
    val venueId: String?

    private val pathSegments = uri.pathSegments
    /**
     * Together with baseModuleConfig.venueId, this configured list decides whether the path is
     * treated as carrying a venue.
     */
    private val venueIdList = CoreModule.baseModuleConfig.venueIdList
    /**
     * A venue can only sit in the first two segments, so only those are scanned. A path with fewer
     * than two segments gets an empty window, which leaves both modifiers at zero and reads the
     * category from index 0.
     */
    private val toIndex = if (pathSegments.size < 2) 0 else 2
    private val possibleVenueIds = pathSegments.subList(0, toIndex).toList()

    /**
     * Exact, case-sensitive match against the window, so "Venue" is not treated as the prefix.
     */
    private val containsVenueIdPrefix = possibleVenueIds.contains("venue")
    private val containsVenueId = possibleVenueIds.contains(CoreModule.baseModuleConfig.venueId) || venueIdList.any {
        possibleVenueIds.contains(it)
    }

    private val venuePrefixModifier = if (containsVenueIdPrefix) 1 else 0
    private val venuePositionModifier = if (containsVenueId) 1 else 0
    /**
     * Number of leading segments to skip before the category. For "/venue/abc/map/ride_list" with
     * abc configured, this is 1 + 1 = 2, so the category is "map" and the feature is "ride_list".
     * For "/abc/map/poi" it is 0 + 1 = 1. For "/brand/brand/brand_home" it is 0, unless "brand" is
     * itself a configured venue.
     */
    private val positionModifier = venuePrefixModifier + venuePositionModifier

    /**
     * Null only when the path has no segment at the offset, which makes create() return
     * UNSUPPORTED. The feature below may also be null; each lookup maps null to its fallback.
     */
    private val featureCategory = pathSegments.getOrNull(positionModifier)
    private val feature = pathSegments.getOrNull(positionModifier + 1)

    /**
     * Maps each query parameter name to its value. When a name repeats, getQueryParameter returns
     * the first occurrence, so later duplicates are ignored.
     */
    private val parameters = HashMap<String, String>().apply {
        uri.queryParameterNames.forEach {
            this[it] = uri.getQueryParameter(it)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below the modifier properties it reads.
     */
    init {
        venueId = if (venuePositionModifier != 0) pathSegments.getOrNull(venuePrefixModifier) else null
    }

    companion object {
        /**
         * Compared case-insensitively by the entry point; every helper URL is built on it, so
         * helpers always pass the prefix check.
         */
        private const val deepLinkBaseUrl = "https://links.example"
        private const val TAG = "DeepLink"
        /**
         * Filled by getMissingParamMessage with the link class's simple name and the parameter
         * name.
         */
        private const val ERROR_MESSAGE = "%s error: no %s found"

        /**
         * For example, EventLink with "eventId" gives "EventLink error: no eventId found".
         */
        private fun getMissingParamMessage(type: Class<*>, param: String): String {
            return String.format(ERROR_MESSAGE, type.simpleName, param)
        }

        /**
         * Returns a [DeepLink] based on the given [url]. This function will always return a valid DeepLink and returns
         * [DeepLink.UNSUPPORTED] in cases if the given url cannot be resolved to any valid DeepLink. This function
         * will return [DeepLink.UNSUPPORTED] if any exception is thrown while resolving the url.
         */
        fun createDeepLinkFromUrlString(url: String, isExternalAppLink: Boolean = false): DeepLink {
            // Catches every Exception, including the IllegalArgumentException from the prefix
            // check and anything thrown while parsing or resolving. Each one is logged through
            // Timber and handed to the Crashlytics extension under TAG, and the caller gets
            // UNSUPPORTED instead. Throwables that are not Exceptions still propagate.
            return try {
                createDeepLinkFromUrlStringOrThrow(url, isExternalAppLink)
            } catch (e: Exception) {
                Timber.e(e)
                with(FirebaseCrashlytics.getInstance()) {
                    ifNotExpectedRecordException(e, TAG)
                }
                DeepLink.UNSUPPORTED
            }
        }

        /**
         * Returns a [DeepLink] based on the given [url]. *This function may throw an exception* if the url passed is not
         * prefixed with the deep link base url and [isExternalAppLink] is false.
         */
        fun createDeepLinkFromUrlStringOrThrow(url: String, isExternalAppLink: Boolean = false): DeepLink {
            require(url.startsWith(deepLinkBaseUrl, true) || isExternalAppLink) {
                "url must be external app link or start with $deepLinkBaseUrl"
            }
            val uri = Uri.parse(url)
            // A fresh factory is built for each URL; all path and query parsing happens in its
            // constructor, before create() runs.
            val deepLinkFactory = DeepLinkFactory(uri)
            val deepLink = deepLinkFactory.create()
            // A webview link whose url parameter points back under the base URL is resolved into
            // that inner link instead. A webview carrying ".../venue/abc/map/ride_list" therefore
            // yields MapsRideList. The nested call uses the default isExternalAppLink of false,
            // which the prefix check allows. Its result, including its venueId, is returned as is.
            if (deepLink is DeepLink.WebLink && deepLink.url.startsWith(deepLinkBaseUrl, true)) {
                return createDeepLinkFromUrlStringOrThrow(deepLink.url)
            }
            // Assigned after create(). For the object cases, every call returns the same instance,
            // so this field holds whatever the most recent resolution set.
            deepLink.venueId = deepLinkFactory.venueId
            return deepLink
        }

        // Helper method for creating a brand level deep link
        fun createBrandLevelHomeDeepLink(): DeepLink {
            // Trace: the segments are [brand, brand, brand_home] and the offset is 0, so the
            // category is "brand" and the feature is the second "brand". No BrandFeature matches
            // that, so the UNSUPPORTED branch is taken, and it also yields BrandLevelHome.
            val url = "$deepLinkBaseUrl/${FeatureCategories.BRAND.id}/${FeatureCategories.BRAND.id}/" +
                "${BrandFeature.BRAND_HOME.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level ride list deep link
        fun createRideListDeepLink(venueId: String): DeepLink {
            // When venueId is configured, the offset is 2 and the result carries that venueId.
            // Otherwise only the "venue" prefix counts, the offset is 1, the id itself is read as
            // the category, and the result is usually UNSUPPORTED.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.MAP.id}/" +
                "${MapFeature.MAP_RIDE_LIST.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level dining list deep link
        fun createDiningListDeepLink(venueId: String): DeepLink {
            // Reaches the direct MapFeature.DINING_LIST branch, not the POI branch with its third
            // segment.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.MAP.id}/" +
                "${MapFeature.DINING_LIST.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level activities list deep link
        fun createActivitiesListDeepLink(venueId: String): DeepLink {
            // Resolves to ActivitiesList through the MAP category.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.MAP.id}/" +
                "${MapFeature.ACITIVITIES_LIST.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level events and shows deep link
        fun createEventsAndShowsDeepLink(venueId: String): DeepLink {
            // Resolves to the EventsAndShow object, which needs no eventId parameter.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.EVENTS_SHOWS.id}/" +
                "${EventsAndShowFeature.EVENTS_MAIN_SCREEN.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level store deep link
        fun createStoreDeepLink(venueId: String): DeepLink {
            // Resolves to Store; this needs the feature segment "store" after the category segment
            // "store".
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.STORE.id}/" +
                "${StoreFeature.STORE.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level info deep link
        fun createInfoDeepLink(venueId: String): DeepLink {
            // Resolves to Info; as with the store link, the category and feature ids are the same
            // string.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.INFO.id}/" +
                "${InfoFeature.INFO.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level trail map deep link
        fun createTrailMapDeepLink(venueId: String): DeepLink {
            // Resolves to TrailMap through the matching category and feature ids.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.TRAIL_MAP.id}/" +
                    "${TrailMapFeature.TRAIL_MAP.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        /**
         * Builds the same "/venue/<id>/<category>/<feature>" shape as the other helpers and
         * resolves to EmergencySkiPatrol when the venue id is configured.
         */
        fun createEmergencySkiPatrolDeepLink(venueId: String): DeepLink {
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.EMERGENCY_SKI_PATROL.id}/" +
                    EmergencySkiPatrolFeature.EMERGENCY_SKI_PATROL.id
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level WLParking deep link
        fun createWLParkingDeepLink(venueId: String): DeepLink {
            // Resolves to WLParkingLink through the WL_PARKING category.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.WL_PARKING.id}/" +
                "${WLParkingLinkFeature.WLPARKING_LINK.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level Mappy deep link
        fun createMappyDeepLink(venueId: String): DeepLink {
            // Carries no is2d parameter, so the MAPPY branch builds MappyLink(true).
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.MAPPY.id}/" +
                "${MappyFeature.MAPPY.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level Webcams deep link
        fun createWebcamsDeepLink(venueId: String): DeepLink {
            // Resolves to Webcams through the matching ids.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.WEBCAMS.id}/" +
                "${WebcamsFeature.WEBCAMS.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level externalLink deep link
        fun createExternalLinkDeepLink(venueId: String): DeepLink {
            // Resolves to the ExternalLink object; no url parameter is read for this category.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.EXTERNAL_LINK.id}/" +
                "${ExternalLinkFeature.EXTERNAL_LINK.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a venue level WebView Webcam deep link
        fun createWebViewWebCamLinkDeepLink(venueId: String): DeepLink {
            // Both the category and the feature segment are "snow-cams"; the result is
            // ExternalWebCamLink.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.EXTERNAL_WEBCAM_LINK.id}/" +
                "${ExternalWebCamLinkFeature.EXTERNAL_WEBCAM_LINK.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        // Helper method for creating a mapPage deep link
        fun createMapPageDeepLink(venueId: String): DeepLink {
            // Resolves to MapPage through the matching ids.
            val url = "$deepLinkBaseUrl/venue/$venueId/${FeatureCategories.MAP_PAGE.id}/" +
                "${MapPageFeature.MAP_PAGE.id}"
            return createDeepLinkFromUrlStringOrThrow(url)
        }

        /**
         * Each lookup scans values() for the first constant whose id equals the segment exactly,
         * including case. A null or unknown segment gives the enum's fallback constant.
         */
        private fun getFeatureCategoryById(id: String?): FeatureCategories = FeatureCategories.values()
            .firstOrNull { it.id == id }
            ?: FeatureCategories.UNSUPPORTED

        private fun getBrandFeatureById(id: String?): BrandFeature = BrandFeature.values()
            .firstOrNull { it.id == id } ?: BrandFeature.UNSUPPORTED

        private fun getMeFeatureById(id: String?): MeFeature = MeFeature.values()
            .firstOrNull { it.id == id } ?: MeFeature.UNSUPPORTED

        private fun getEventsAndShowsFeatureByFeatureId(id: String?): EventsAndShowFeature =
            EventsAndShowFeature.values().firstOrNull { it.id == id } ?: EventsAndShowFeature.UNSUPPORTED

        private fun getFastTrackFeatureByFeatureId(id: String?): FastTrackFeature =
            FastTrackFeature.values().firstOrNull { it.id == id } ?: FastTrackFeature.UNSUPPORTED

        /**
         * MapFeature has no UNSUPPORTED constant, so unknown ids fall back to DEFAULT, which
         * create() turns into a graphical map link.
         */
        private fun getMapFeatureByFeatureId(id: String?): MapFeature =
            MapFeature.values().firstOrNull { it.id == id } ?: MapFeature.DEFAULT

        private fun getStoreFeatureByFeatureId(id: String?): StoreFeature =
            StoreFeature.values().firstOrNull { it.id == id } ?: StoreFeature.UNSUPPORTED

        private fun getInfoFeatureByFeatureId(id: String?): InfoFeature =
            InfoFeature.values().firstOrNull { it.id == id } ?: InfoFeature.UNSUPPORTED

        private fun getTrailMapFeatureByFeatureId(id: String?): TrailMapFeature =
                TrailMapFeature.values().firstOrNull { it.id == id } ?: TrailMapFeature.UNSUPPORTED

        private fun getEmergencySkiPatrolFeatureByFeatureId(id: String?): EmergencySkiPatrolFeature =
                EmergencySkiPatrolFeature.values().firstOrNull { it.id == id } ?: EmergencySkiPatrolFeature.UNSUPPORTED

        private fun getWebcamsFeatureByFeatureId(id: String?): WebcamsFeature =
                WebcamsFeature.values().firstOrNull { it.id == id } ?: WebcamsFeature.UNSUPPORTED

        private fun getExternalLinkFeatureByFeatureId(id: String?): ExternalLinkFeature =
            ExternalLinkFeature.values().firstOrNull { it.id == id } ?: ExternalLinkFeature.UNSUPPORTED

        private fun getWLParkingLinkFeatureByFeatureId(id: String?): WLParkingLinkFeature =
            WLParkingLinkFeature.values().firstOrNull { it.id == id } ?: WLParkingLinkFeature.UNSUPPORTED

        private fun getMappyFeatureByFeatureId(id: String?): MappyFeature =
            MappyFeature.values().firstOrNull { it.id == id } ?: MappyFeature.UNSUPPORTED

        private fun getExternalWebCamLinkFeatureByFeatureId(id: String?): ExternalWebCamLinkFeature =
            ExternalWebCamLinkFeature.values().firstOrNull { it.id == id } ?: ExternalWebCamLinkFeature.UNSUPPORTED

        private fun getMapPageFeatureByFeatureId(id: String?): MapPageFeature =
            MapPageFeature.values().firstOrNull { it.id == id } ?: MapPageFeature.UNSUPPORTED

        private fun getProductFeatureByFeatureId(id: String?): ProductFeature = ProductFeature.values()
            .firstOrNull { it.id == id } ?: ProductFeature.UNSUPPORTED

        private fun getCommerceFeatureByFeatureId(id: String?): CommerceFeature = CommerceFeature.values()
            .firstOrNull { it.id == id } ?: CommerceFeature.UNSUPPORTED
    }

    // Creates a DeepLink based on the URI passed in the constructor.
    private fun create(): DeepLink {
        // The local shadows the property so the smart cast to non-null holds for the rest of the
        // body.
        val featureCategory = featureCategory ?: return DeepLink.UNSUPPORTED
        // The when expressions over enums are exhaustive, so adding an enum constant forces a
        // matching branch here before the code compiles.
        return when (getFeatureCategoryById(featureCategory)) {
            FeatureCategories.BRAND -> when (getBrandFeatureById(feature)) {
                BrandFeature.BRAND_HOME -> DeepLink.BrandLevelHome
                // The brand feature "me" opens the same PreferencesLink as the "me/preferences"
                // path.
                BrandFeature.BRAND_ME -> DeepLink.PreferencesLink
                // An unknown or missing brand feature still opens brand home instead of
                // UNSUPPORTED.
                BrandFeature.UNSUPPORTED -> DeepLink.BrandLevelHome
            }
            FeatureCategories.ME -> when (getMeFeatureById(feature)) {
                MeFeature.PREFERENCES -> DeepLink.PreferencesLink
                MeFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }
            FeatureCategories.EVENTS_SHOWS -> when (getEventsAndShowsFeatureByFeatureId(feature)) {
                EventsAndShowFeature.EVENTS_MAIN_SCREEN -> DeepLink.EventsAndShow
                EventsAndShowFeature.EVENT -> {
                    // For example, ".../events/details?eventId=42" gives EventLink("42"). Without
                    // the parameter, the case is logged and the result is UNSUPPORTED.
                    val eventId = parameters["eventId"]
                    if (eventId == null) {
                        Log.e(TAG, getMissingParamMessage(DeepLink.EventLink::class.java, "eventId"))
                        DeepLink.UNSUPPORTED
                    } else {
                        DeepLink.EventLink(eventId)
                    }
                }
                EventsAndShowFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.FAST_TRACK -> when (getFastTrackFeatureByFeatureId(feature)) {
                FastTrackFeature.FASTTRACK_MARKETING -> {
                    // The marketing and qsmart cases both require rideId and differ only in the
                    // link class they build.
                    val rideId = parameters["rideId"]
                    if (rideId == null) {
                        Log.e(TAG, getMissingParamMessage(DeepLink.FastTrackMarketing::class.java, "rideId"))
                        DeepLink.UNSUPPORTED
                    } else {
                        DeepLink.FastTrackMarketing(rideId)
                    }
                }
                FastTrackFeature.FASTTRACK_QSMART -> {
                    val rideId = parameters["rideId"]
                    if (rideId == null) {
                        Log.e(TAG, getMissingParamMessage(DeepLink.FastTrackQSmart::class.java, "rideId"))
                        DeepLink.UNSUPPORTED
                    } else {
                        DeepLink.FastTrackQSmart(rideId)
                    }
                }
                // The upgrade case reads no parameters.
                FastTrackFeature.FASTTRACK_UPGRADE -> DeepLink.FastTrackUpgrade
                FastTrackFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.MAP -> when (getMapFeatureByFeatureId(feature)) {
                MapFeature.MAP_RIDE_LIST -> DeepLink.MapsRideList
                // The raw feature segment is passed along as the category. For example, "/map/foo"
                // gives MapsGraphicalMap("foo"), and "/map" alone gives MapsGraphicalMap(null).
                MapFeature.DEFAULT, MapFeature.GRAPHICAL_MAP -> DeepLink.MapsGraphicalMap(feature)
                MapFeature.ACITIVITIES_LIST -> DeepLink.ActivitiesList
                MapFeature.POI -> {
                    // Reads the segment after "poi". "/map/poi/dining_list" gives DiningList
                    // without needing poiId; any other third segment, or none, requires the poiId
                    // query parameter.
                    val category = pathSegments.getOrNull(positionModifier + 2)
                    if (category == MapFeature.DINING_LIST.id) {
                        DeepLink.DiningList
                    } else {
                        val poiId = parameters["poiId"]
                        if (poiId == null) {
                            Log.e(TAG, getMissingParamMessage(DeepLink.PoiLink::class.java, "poiId"))
                            DeepLink.UNSUPPORTED
                        } else {
                            DeepLink.PoiLink(poiId)
                        }
                    }
                }
                MapFeature.DINING_LIST -> DeepLink.DiningList
            }

            FeatureCategories.STORE -> when (getStoreFeatureByFeatureId(feature)) {
                StoreFeature.STORE -> DeepLink.Store
                StoreFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.INFO -> when (getInfoFeatureByFeatureId(feature)) {
                InfoFeature.INFO -> DeepLink.Info
                InfoFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.TRAIL_MAP -> when (getTrailMapFeatureByFeatureId(feature)) {
                TrailMapFeature.TRAIL_MAP -> DeepLink.TrailMap
                TrailMapFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.EMERGENCY_SKI_PATROL -> when (getEmergencySkiPatrolFeatureByFeatureId(feature)) {
                EmergencySkiPatrolFeature.EMERGENCY_SKI_PATROL -> DeepLink.EmergencySkiPatrol
                EmergencySkiPatrolFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.WEBCAMS -> when (getWebcamsFeatureByFeatureId(feature)) {
                WebcamsFeature.WEBCAMS -> DeepLink.Webcams
                WebcamsFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.EXTERNAL_LINK -> when (getExternalLinkFeatureByFeatureId(feature)) {
                ExternalLinkFeature.EXTERNAL_LINK -> DeepLink.ExternalLink
                ExternalLinkFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.WL_PARKING -> when (getWLParkingLinkFeatureByFeatureId(feature)) {
                WLParkingLinkFeature.WLPARKING_LINK -> DeepLink.WLParkingLink
                WLParkingLinkFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.MAPPY -> {
                // When is2d is absent, the result is true. When it is present, the result is true
                // only for exactly "true", so "false", "TRUE" and "1" all give false. The value is
                // computed before the feature lookup, even when the feature turns out unsupported.
                val is2d = parameters.containsKey("is2d").let { containsIs2D ->
                    if (containsIs2D) {
                        parameters["is2d"] == "true"
                    } else {
                        true
                    }
                }
                when (getMappyFeatureByFeatureId(feature)) {
                    MappyFeature.MAPPY -> DeepLink.MappyLink(is2d)
                    MappyFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
                }
            }

            FeatureCategories.EXTERNAL_WEBCAM_LINK -> when (getExternalWebCamLinkFeatureByFeatureId(feature)) {
                ExternalWebCamLinkFeature.EXTERNAL_WEBCAM_LINK -> DeepLink.ExternalWebCamLink
                ExternalWebCamLinkFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.MAP_PAGE -> when (getMapPageFeatureByFeatureId(feature)) {
                MapPageFeature.MAP_PAGE -> DeepLink.MapPage
                MapPageFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.WEBVIEW -> {
                // Only url is required; title may be missing and is then passed as null.
                val url = parameters["url"]
                if (url == null) {
                    Log.e(TAG, getMissingParamMessage(DeepLink.WebLink::class.java, "url"))
                    DeepLink.UNSUPPORTED
                } else {
                    DeepLink.WebLink(parameters["title"], url)
                }
            }
            FeatureCategories.PRODUCT -> when (getProductFeatureByFeatureId(feature)) {
                ProductFeature.PRODUCT -> {
                    val productId = parameters["productId"]
                    val experienceId = parameters["experienceId"]
                    val experienceTitle = parameters["experienceName"]
                    // All three parameters are required. Each missing one is logged separately
                    // through Timber before UNSUPPORTED is returned, so one bad link can produce
                    // up to three log lines.
                    if (productId == null || experienceId == null || experienceTitle == null) {
                        if (productId == null) {
                            Timber.tag(TAG).e(getMissingParamMessage(DeepLink.ProductLink::class.java, "productId"))
                        }
                        if (experienceId == null) {
                            Timber.tag(TAG).e(getMissingParamMessage(DeepLink.ProductLink::class.java, "experienceId"))
                        }
                        if (experienceTitle == null) {
                            Timber.tag(TAG).e(getMissingParamMessage(DeepLink.ProductLink::class.java, "experienceTitle"))
                        }
                        DeepLink.UNSUPPORTED
                    } else {
                        DeepLink.ProductLink(productId, experienceId, experienceTitle)
                    }
                }
                ProductFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            FeatureCategories.COMMERCE -> when (getCommerceFeatureByFeatureId(feature)) {
                CommerceFeature.MENUS -> {
                    // Declared var because the else branch replaces it with its trimmed form.
                    var placeId = parameters["placeId"]
                    if (placeId == null) {
                        Log.e(TAG, getMissingParamMessage(DeepLink.CommerceLink::class.java, "placeId"))
                        DeepLink.UNSUPPORTED
                    } else {
                        // Keep only the part after the last '.'
                        val index = placeId.indexOfLast { it == '.' }
                        // For "a.b.c", indexOfLast gives 3 and substring(4) yields "c". With no
                        // dot, the index is -1 and substring(0) keeps the whole value.
                        placeId = placeId.substring(index + 1)
                        DeepLink.CommerceLink(placeId)
                    }
                }
                CommerceFeature.UNSUPPORTED -> DeepLink.UNSUPPORTED
            }

            // EXTERNAL_APP links become an AppLink carrying the "url" parameter
            FeatureCategories.EXTERNAL_APP -> {
                // Unlike WEBVIEW, a missing url parameter does not lead to UNSUPPORTED; an AppLink
                // is still built.
                DeepLink.AppLink(url = parameters["url"] ?: "")
            }

            FeatureCategories.FOOD_AND_BEV -> {
                // No feature segment or parameter is checked here, so any feature under "fb" gives
                // FBWeb.
                DeepLink.FBWeb
            }

            FeatureCategories.LIFTS_TRAILS_AND_ACTIVITIES -> {
                // As with FOOD_AND_BEV, the feature segment is ignored.
                DeepLink.LiftsTrailsAndActivities
            }

            // Reached for any category segment that matches no id.
            FeatureCategories.UNSUPPORTED -> DeepLink.UNSUPPORTED
        }
    }

    // DeepLink classes that represent any of the valid below deep links:
    sealed class DeepLink {
        /**
         * Set by createDeepLinkFromUrlStringOrThrow after create(); create() itself never writes
         * it.
         */
        var venueId: String? = null

        /**
         * The data-free cases are singletons, so they compare by identity and share the venueId
         * field across calls.
         */
        object BrandLevelHome : DeepLink()
        object PreferencesLink : DeepLink()
        object EventsAndShow : DeepLink()
        object FastTrackUpgrade : DeepLink()
        object MapsRideList : DeepLink()
        object DiningList : DeepLink()
        object ActivitiesList : DeepLink()
        object Store : DeepLink()
        object Info : DeepLink()
        object TrailMap : DeepLink()
        object ExternalLink : DeepLink()
        object EmergencySkiPatrol : DeepLink()
        object WLParkingLink : DeepLink()
        object VenueNext : DeepLink()
        object Webcams : DeepLink()
        object UNSUPPORTED : DeepLink()
        object MapPage : DeepLink()
        object ExternalWebCamLink : DeepLink()
        object FBWeb : DeepLink()
        object LiftsTrailsAndActivities : DeepLink()
        /**
         * The data classes carry values taken from the query string or path and compare
         * structurally, with venueId left out of equals because it is not a constructor property.
         */
        data class WebLink(val title: String?, val url: String) : DeepLink()
        data class EventLink(val eventId: String) : DeepLink()
        data class PoiLink(val poiId: String) : DeepLink()
        /**
         * Holds the raw map feature segment, which is null when the path ends at "map".
         */
        data class MapsGraphicalMap(val category: String?) : DeepLink()
        data class FastTrackMarketing(val rideId: String) : DeepLink()
        data class FastTrackQSmart(val rideId: String) : DeepLink()
        data class MappyLink(val is2d: Boolean) : DeepLink()
        data class ProductLink(val productId: String, val experienceId: String, val experienceTitle: String) :
            DeepLink()
        data class AppLink(val url: String) : DeepLink()
        data class CommerceLink(val placeId: String): DeepLink()
    }

    // Enums to represent the various deep link path param options:
    private enum class FeatureCategories(val id: String) {
        /**
         * Each id is compared exactly with the path segment at positionModifier. These strings are
         * the public URL vocabulary, so changing one breaks any link already using it.
         */
        BRAND("brand"),
        ME("me"),
        EVENTS_SHOWS("events"),
        FAST_TRACK("fasttrack"),
        MAP("map"),
        STORE("store"),
        INFO("info"),
        TRAIL_MAP("trail_map"),
        EXTERNAL_LINK("external_link"),
        EMERGENCY_SKI_PATROL("emergency_ski_patrol"),
        WL_PARKING("wl_parking"),
        MAPPY("mappy"),
        WEBCAMS("webcams"),
        WEBVIEW("webview"),
        EXTERNAL_WEBCAM_LINK("snow-cams"),
        MAP_PAGE("map_page"),
        PRODUCT("products"),
        COMMERCE("commerce"),
        EXTERNAL_APP("externalapp"),
        FOOD_AND_BEV("fb"),
        LIFTS_TRAILS_AND_ACTIVITIES("liftstrailsactivities"),
        UNSUPPORTED("")
    }

    /**
     * Feature ids are compared with the segment right after the category, so the same string can
     * mean different things under different categories.
     */
    private enum class BrandFeature(val id: String) {
        BRAND_HOME("brand_home"),
        BRAND_ME("me"),
        UNSUPPORTED("")
    }

    /**
     * Used only under the map_page category, whose feature id repeats the category id.
     */
    private enum class MapPageFeature(val id: String) {
        MAP_PAGE("map_page"),
        UNSUPPORTED("")
    }

    /**
     * Reached through the "me" category; the brand category's "me" feature is handled separately.
     */
    private enum class MeFeature(val id: String) {
        PREFERENCES("preferences"),
        UNSUPPORTED("")
    }

    /**
     * "details" requires the eventId parameter, while "events_home" needs none.
     */
    private enum class EventsAndShowFeature(val id: String) {
        EVENTS_MAIN_SCREEN("events_home"),
        EVENT("details"),
        UNSUPPORTED("")
    }

    /**
     * The marketing and qsmart ids require rideId; upgrade does not.
     */
    private enum class FastTrackFeature(val id: String) {
        FASTTRACK_MARKETING("marketing"),
        FASTTRACK_QSMART("qsmart"),
        FASTTRACK_UPGRADE("upgrade"),
        UNSUPPORTED("")
    }

    /**
     * DEFAULT is the fallback for unknown ids. DINING_LIST is matched both as a feature and as the
     * third segment under "poi".
     */
    private enum class MapFeature(val id: String) {
        DEFAULT(""),
        POI("poi"),
        GRAPHICAL_MAP("graphical_map"),
        MAP_RIDE_LIST("ride_list"),
        DINING_LIST("dining_list"),
        ACITIVITIES_LIST("activities_list")
    }

    private enum class StoreFeature(val id: String) {
        STORE("store"),
        UNSUPPORTED("")
    }

    private enum class InfoFeature(val id: String) {
        INFO("info"),
        UNSUPPORTED("")
    }

    private enum class TrailMapFeature(val id: String) {
        TRAIL_MAP("trail_map"),
        UNSUPPORTED("")
    }

    private enum class EmergencySkiPatrolFeature(val id: String) {
        EMERGENCY_SKI_PATROL("emergency_ski_patrol"),
        UNSUPPORTED("")
    }

    private enum class WebcamsFeature(val id: String) {
        WEBCAMS("webcams"),
        UNSUPPORTED("")
    }

    private enum class ExternalLinkFeature(val id: String) {
        EXTERNAL_LINK("external_link"),
        UNSUPPORTED("")
    }

    private enum class WLParkingLinkFeature(val id: String) {
        WLPARKING_LINK("wl_parking"),
        UNSUPPORTED("")
    }

    private enum class MappyFeature(val id: String) {
        MAPPY("mappy"),
        UNSUPPORTED("")
    }

    private enum class ExternalWebCamLinkFeature(val id: String) {
        EXTERNAL_WEBCAM_LINK("snow-cams"),
        UNSUPPORTED("")
    }

    /**
     * "details" is also the event feature id; there is no clash because the enum is chosen by
     * category first.
     */
    private enum class ProductFeature(val id: String) {
        PRODUCT("details"),
        UNSUPPORTED("")
    }

    /**
     * "menus" is the only recognized commerce feature and requires placeId.
     */
    private enum class CommerceFeature(val id: String) {
        MENUS("menus"),
        UNSUPPORTED("")
    }
}
