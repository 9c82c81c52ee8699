/*
 * Checks that the launcher intent opens NavigationActivity with its navigation views, venue title
 * and toolbar title. It also checks that ActivityNavigationBinding.bind names the missing view
 * when one required view has been removed from an inflated layout.
 */
package io.te2.refapp

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import io.te2.refapp.databinding.ActivityNavigationBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NavigationActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun launcherStartsNavigationLayout() {
        // This relies on the manifest declaring a launcher activity; !! fails the test if none is
        // found.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(NavigationActivity::class.java.name, launch.component!!.className)
        // setup() drives the activity through creation to resumed and visible, so the layout is in
        // place before views are looked up.
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, launch).setup().get()

        listOf(R.id.navigation_coordinator_layout, R.id.appBarLayout, R.id.toolbar_info_layout, R.id.container,
            R.id.bottom_navigation).forEach { assertNotNull(activity.findViewById<View>(it)) }
        assertEquals("Park One", activity.findViewById<android.widget.TextView>(R.id.venue_title).text.toString())
        assertEquals("Ref App", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun bindNamesMissingView() {
        // The layout is inflated with Theme_RefApp so that its themed widgets can be built outside
        // an activity.
        val root = LayoutInflater.from(ContextThemeWrapper(context, R.style.Theme_RefApp)).inflate(R.layout.activity_navigation, null)
        val container = root.findViewById<View>(R.id.container)
        (container.parent as ViewGroup).removeView(container)
        val error = assertThrows(NullPointerException::class.java) { ActivityNavigationBinding.bind(root) }
        // The message names the view by its full resource name.
        assertEquals("Missing required view with ID: io.te2.refapp:id/container", error.message)
    }
}
