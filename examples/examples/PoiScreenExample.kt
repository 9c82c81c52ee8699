/*
 * Opens the POI detail screen as the maps module's caller does, under Robolectric: it hands in a
 * data provider and a listener that prints what it gets, opens the screen from a Poi built from
 * the command line (with a walking time) or, with -Dpoi.by=id, from its id, prints and saves the
 * screen, then presses its buttons, printing the log they write. Run, for instance:
 * mvn test -Dtest=PoiScreenExample -Dpoi.name="Big Wheel" -Dpoi.walk="5 min" -Dpoi.event="Night Show" -Dpoi.ride=r1
 */
package examples

import android.content.Context
import android.view.View
import com.renvodex.android.te2.maps.MapsModule
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.activity.PoiDetailActivity
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.te2.core.model.Poi
import io.te2.poi.MapsModuleListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PoiScreenExample {

    @Test
    fun openPoiScreen() {
        val poi = Poi(arg("poi.id", "p1")!!, arg("poi.name", "Big Wheel")!!, arg("poi.description"), arg("poi.event"), arg("poi.ride"))
        val listener = object : MapsModuleListener {
            override fun handleCTAFastTrackSelected(rideId: String) = println("Listener: fast track for ride $rideId")

            override fun launchEventDetails(context: Context, eventName: String) =
                println("Listener: event details for $eventName")
        }
        MapsModule.getInstance().moduleListener = listener
        MapsModule.getInstance().mapsDataProvider = object : MapsDataProvider {
            override fun getPoi(poiId: String) = poi.takeIf { it.id == poiId }
        }

        val context = RuntimeEnvironment.getApplication()
        val intent = if (arg("poi.by") == "id") {
            PoiDetailActivity.createIntent(context, poi.id)
        } else {
            PoiDetailActivity.createIntent(context, poi, arg("poi.walk"))
        }
        val activity = Robolectric.buildActivity(PoiDetailActivity::class.java, intent).setup().get()
        showScreen(activity, File("target/poi-screen.png"))

        ShadowLog.stream = System.out
        listOf(R.id.poi_associated_event, R.id.poi_fast_track).map { activity.findViewById<View>(it) }
            .filter { it.visibility == View.VISIBLE }
            .forEach { it.performClick() }
    }
}
