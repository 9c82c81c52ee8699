/*
 * Starts the app as a launcher does, under Robolectric: the app's start, then its launcher
 * activity. Run: mvn test -Dtest=AppStartExample
 */
package examples

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartExample {

    @Test
    fun startApp() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        println("Launching ${launch.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        showScreen(Robolectric.buildActivity(activityClass, launch).setup().get(), File("target/app-start.png"))
    }
}
