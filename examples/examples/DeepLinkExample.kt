/*
 * Resolves deep links as the app does, under Robolectric with the app's start (its venue
 * settings): each URL given, then what the create...DeepLink helpers give for a venue id given.
 * -Dexternal=true passes the URLs as external app links. Run, for instance:
 * mvn test -Dtest=DeepLinkExample -Durls='https://links.example/venue/park-two/map/poi?poiId=p1,https://other.example/x' -DvenueId=park-two
 */
package examples

import com.renvodex.te2.core.deeplinking.DeepLinkFactory
import com.renvodex.te2.core.deeplinking.DeepLinkFactory.DeepLink
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkExample {

    @Test
    fun resolveDeepLinks() {
        for (url in arg("urls", "https://links.example/park-one/map/ride_list")!!.split(",")) {
            println("$url -> ${describeLink(DeepLinkFactory.createDeepLinkFromUrlString(url, arg("external") == "true"))}")
        }
        val venueId = arg("venueId", "park-one")
        val helpers = DeepLinkFactory.Companion::class.java.methods.filter { it.name.matches(Regex("create\\w*DeepLink")) }
        for (helper in helpers.sortedBy { it.name }) {
            val args = if (helper.parameterCount == 0) emptyArray() else arrayOf(venueId)
            println("${helper.name}(${args.joinToString()}) -> ${describeLink(helper.invoke(DeepLinkFactory, *args) as DeepLink)}")
        }
    }

    private fun describeLink(link: DeepLink) = describe(link) + ", venueId ${link.venueId}"
}
