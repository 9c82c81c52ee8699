/*
 * Checks how DeepLinkFactory turns URL strings on the links.example base into DeepLink values,
 * which venue each link carries, and how failures are reported. Most cases go through resolve,
 * which adds the base URL, and assertLink, which checks the link and its venueId separately. The
 * reporting tests clear ShadowLog first and then read entries under the FirebaseCrashlytics tag,
 * where FirebaseCrashlytics.recordException writes with Log.e.
 */
package com.renvodex.te2.core.deeplinking

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.deeplinking.DeepLinkFactory.DeepLink
import com.renvodex.te2.core.extensions.ifNotExpectedRecordException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

// The app's start sets the venues from its settings: park-one, with park-two also known.
@RunWith(RobolectricTestRunner::class)
class DeepLinkFactoryTest {

    private fun resolve(path: String) = DeepLinkFactory.createDeepLinkFromUrlString("https://links.example/$path")

    /**
     * The venue is checked on its own because equality does not cover it: the same
     * DeepLink.MapsRideList is expected with park-one here and with park-two from the helper test.
     */
    private fun assertLink(expected: DeepLink, venueId: String?, path: String) {
        val link = resolve(path)
        assertEquals(expected, link)
        assertEquals(venueId, link.venueId)
    }

    @Test
    fun resolvesLinksWithOrWithoutVenue() {
        // The venue can come from a venue/<id>/ prefix or from the first path segment, and
        // me/preferences carries none, so its venueId is null.
        assertLink(DeepLink.EventLink("e1"), "park-two", "venue/park-two/events/details?eventId=e1")
        assertLink(DeepLink.MapsRideList, "park-one", "park-one/map/ride_list")
        assertLink(DeepLink.PreferencesLink, null, "me/preferences")
        // The longer poi/dining_list path gives DiningList, while poi with a poiId query gives
        // PoiLink.
        assertLink(DeepLink.DiningList, "park-one", "park-one/map/poi/dining_list")
        assertLink(DeepLink.PoiLink("p1"), "park-one", "park-one/map/poi?poiId=p1")
    }

    @Test
    fun missingRequiredParameterIsUnsupported() {
        assertLink(DeepLink.FastTrackMarketing("r1"), "park-one", "park-one/fasttrack/marketing?rideId=r1")
        // Without rideId the same path falls back to UNSUPPORTED rather than a link with a null
        // id.
        assertEquals(DeepLink.UNSUPPORTED, resolve("park-one/fasttrack/marketing"))
        assertEquals(DeepLink.UNSUPPORTED, resolve("products/details?productId=1&experienceId=2"))
        assertEquals(DeepLink.UNSUPPORTED, resolve("nothing/here"))
    }

    @Test
    fun webviewLinkOnOwnBaseUrlIsResolvedAgain() {
        // A webview url on the own base is resolved into the in-app Store link for park-two
        // instead of a WebLink, while a foreign url stays a WebLink with its title.
        assertLink(DeepLink.Store, "park-two", "webview/page?url=https://links.example/park-two/store/store")
        assertEquals(DeepLink.WebLink("Help", "https://help.example/"), resolve("webview/page?title=Help&url=https://help.example/"))
    }

    @Test
    fun featureParameters() {
        // With is2d absent, MappyLink defaults to true; only an explicit false turns it off.
        assertEquals(DeepLink.MappyLink(true), resolve("park-one/mappy/mappy"))
        assertEquals(DeepLink.MappyLink(false), resolve("park-one/mappy/mappy?is2d=false"))
        // From the placeId org.menus.store7, only store7 is kept.
        assertEquals(DeepLink.CommerceLink("store7"), resolve("commerce/menus?placeId=org.menus.store7"))
        assertEquals(DeepLink.MapsGraphicalMap("unknown"), resolve("map/unknown"))
    }

    @Test
    fun foreignUrlThrowsUnlessExternalAppLinkAndIsReportedOtherwise() {
        val url = "https://other.example/externalapp/open?url=https://shop.example/"
        // A foreign host makes the throwing variant fail, unless the second argument is true and
        // the path is externalapp/open, which yields an AppLink to the url parameter.
        assertThrows(IllegalArgumentException::class.java) { DeepLinkFactory.createDeepLinkFromUrlStringOrThrow(url) }
        assertEquals(DeepLink.AppLink("https://shop.example/"), DeepLinkFactory.createDeepLinkFromUrlStringOrThrow(url, true))

        // The log is cleared so that only entries from the non-throwing call below are counted;
        // that call returns UNSUPPORTED and records the IllegalArgumentException instead.
        ShadowLog.clear()
        assertEquals(DeepLink.UNSUPPORTED, DeepLinkFactory.createDeepLinkFromUrlString(url))
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.throwable is IllegalArgumentException })
    }

    @Test
    fun expectedExceptionsAreNotRecorded() {
        ShadowLog.clear()
        // Cancellation and IOException are treated as expected, so neither leaves an entry.
        FirebaseCrashlytics.getInstance().ifNotExpectedRecordException(CancellationException("left"), "Test")
        FirebaseCrashlytics.getInstance().ifNotExpectedRecordException(IOException("offline"), "Test")
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty())
    }

    @Test
    fun helpersBuildVenueLinks() {
        assertEquals(DeepLink.BrandLevelHome, DeepLinkFactory.createBrandLevelHomeDeepLink())
        assertNull(DeepLink.BrandLevelHome.venueId)
        // Each helper is called with park-two, and the venue is checked apart from equality for
        // each pair.
        listOf(
            DeepLinkFactory.createRideListDeepLink("park-two") to DeepLink.MapsRideList,
            DeepLinkFactory.createEventsAndShowsDeepLink("park-two") to DeepLink.EventsAndShow,
            DeepLinkFactory.createTrailMapDeepLink("park-two") to DeepLink.TrailMap,
            DeepLinkFactory.createMappyDeepLink("park-two") to DeepLink.MappyLink(true),
            DeepLinkFactory.createWebViewWebCamLinkDeepLink("park-two") to DeepLink.ExternalWebCamLink,
            DeepLinkFactory.createMapPageDeepLink("park-two") to DeepLink.MapPage
        ).forEach { (link, expected) ->
            assertEquals(expected, link)
            assertEquals("park-two", link.venueId)
        }
    }
}
