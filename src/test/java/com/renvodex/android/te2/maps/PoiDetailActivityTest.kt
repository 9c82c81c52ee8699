/*
 * Drives PoiDetailActivity under Robolectric. The data provider knows only Poi p1, and the
 * listener records each call it gets into calls. Each test starts the activity from one of its
 * intents, then checks the texts shown, the status bar colour, which calls reach the listener and
 * which lines Timber logged under the PoiEventAnalytics tag. setUp resets the shared MapsModule
 * singleton and the log before every test, since both outlive a single test.
 */
package com.renvodex.android.te2.maps

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.ViewModelProvider
import com.renvodex.android.te2.maps.activity.PoiDetailActivity
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Poi
import io.te2.poi.MapsModuleListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PoiDetailActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val poi = Poi("p1", "Big Wheel", "A tall wheel", "Night Show", "r1")
    private val calls = mutableListOf<String>()
    private val listener = object : MapsModuleListener {
        override fun handleCTAFastTrackSelected(rideId: String) {
            calls += "fast track $rideId"
        }

        override fun launchEventDetails(context: Context, eventName: String) {
            calls += "event $eventName"
        }
    }

    @Before
    fun setUp() {
        MapsModule.getInstance().moduleListener = listener
        MapsModule.getInstance().mapsDataProvider = object : MapsDataProvider {
            // Only a matching id resolves, so any id other than p1 gives null.
            override fun getPoi(poiId: String) = poi.takeIf { it.id == poiId }
        }
        ShadowLog.clear()
    }

    private fun start(intent: Intent): PoiDetailActivity =
        Robolectric.buildActivity(PoiDetailActivity::class.java, intent).setup().get()

    private fun PoiDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * distinct folds repeated identical lines, so a report logged twice still counts once.
     */
    private fun analyticsReports() = ShadowLog.getLogsForTag("PoiEventAnalytics").map { it.msg }.distinct()

    @Test
    fun showsParcelledPoiWithWalkingTime() {
        val activity = start(PoiDetailActivity.createIntent(context, poi, "5 min"))
        assertEquals("Big Wheel", activity.text(R.id.poi_name))
        assertEquals("A tall wheel", activity.text(R.id.poi_description))
        assertEquals("5 min walk", activity.text(R.id.poi_walking_time))
        // The parcelled-Poi intent leaves fast track hidden even though this Poi has a ride id.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.poi_fast_track).visibility)
        // colorPrimary #3366CC less 20 per channel
        assertEquals(0xFF1F52B8.toInt(), activity.window.statusBarColor)
    }

    @Test
    fun showsPoiLookedUpById() {
        val activity = start(PoiDetailActivity.createIntent(context, "p1"))
        assertEquals("Big Wheel", activity.text(R.id.poi_name))
        // The id path passes no walking time, so this text stays empty.
        assertEquals("", activity.text(R.id.poi_walking_time))
    }

    @Test
    fun associatedEventLaunchesDetailsAndIsReported() {
        start(PoiDetailActivity.createIntent(context, poi, null)).findViewById<View>(R.id.poi_associated_event).performClick()
        assertEquals(listOf("event Night Show"), calls)
        assertEquals(listOf("Associated event clicked: poi=Big Wheel event=Night Show"), analyticsReports())

        ShadowLog.clear()
        // With a blank POI name, the click still launches event details but logs no analytics
        // line.
        start(PoiDetailActivity.createIntent(context, poi.copy(name = ""), null))
            .findViewById<View>(R.id.poi_associated_event).performClick()
        assertEquals(listOf("event Night Show", "event Night Show"), calls)
        assertEquals(emptyList<String>(), analyticsReports())
    }

    @Test
    fun fastTrackReachesModuleListener() {
        // Fast track shows on the id path because setUp set a listener before the fragment was
        // created.
        start(PoiDetailActivity.createIntent(context, "p1")).findViewById<View>(R.id.poi_fast_track).performClick()
        assertEquals(listOf("fast track r1"), calls)
    }

    @Test
    fun rotationKeepsOneFragmentAndHandledEventsStayHandled() {
        val controller = Robolectric.buildActivity(PoiDetailActivity::class.java, PoiDetailActivity.createIntent(context, "p1")).setup()
        controller.get().findViewById<View>(R.id.poi_fast_track).performClick()
        // After recreation the activity still holds one fragment, and the fast-track event already
        // handled is not replayed.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
        assertEquals(listOf("fast track r1"), calls)

        // This posts a fresh, unhandled event. After the next recreation it reaches the listener
        // once ("event Night Show"), and the click that follows adds a second "fast track r1".
        ViewModelProvider(controller.get()).get(MapsModuleViewModel::class.java).mapsModuleNavigationEventLiveData.value =
            MapsModuleNavigationEvent.OnPoiAssociatedEventClicked(Event("Night Show"))
        controller.recreate()
        controller.get().findViewById<View>(R.id.poi_fast_track).performClick()
        assertEquals(listOf("fast track r1", "event Night Show", "fast track r1"), calls)
    }

    @Test
    fun upClosesAndNoIntentFinishes() {
        val activity = start(PoiDetailActivity.createIntent(context, poi, null))
        // The bitwise test checks that the home-as-up option is among the display options.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertTrue(activity.onSupportNavigateUp())
        assertTrue(activity.isFinishing)

        // The controller is built but not created, so the intent can be cleared before onCreate.
        // Without an intent, the activity finishes itself.
        val controller = Robolectric.buildActivity(PoiDetailActivity::class.java)
        controller.get().intent = null
        assertTrue(controller.create().get().isFinishing)
    }
}
