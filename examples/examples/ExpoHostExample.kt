/*
 * Does the Expo host's part, as its JS side would, under Robolectric: calls the modules'
 * functions by name with values from the command line and prints the results, and answers each
 * onRequest event through respond by echoing the request. Run, for instance:
 * mvn test -Dtest=ExpoHostExample -Dsubfolder=data -Dfilename=sample.json \
 *   -Dport=8090 -Dwebroot=examples/webroot -Dprefixes=/api/ -Dseconds=30
 */
package examples

import android.util.Base64
import expo.modules.experiencemobiledataprepopulate.ExperienceMobileDataPrepopulateModule
import expo.modules.experiencemobileembeddedwebserver.ExperienceMobileEmbeddedWebServerModule
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpoHostExample {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun dataPrepopulate() = runBlocking<Unit> {
        val module = ExperienceMobileDataPrepopulateModule()
        module.appContext = AppContext(context) { _, _ -> }
        val data = module.definition()
        val args = listOf(arg("subfolder", "data"), arg("filename", "sample.json"))
        for (function in listOf("readBundledAsset", "getBundledAssetUri")) {
            println("${data.name}.$function$args -> ${data.callFunction(function, args)}")
        }
    }

    @Test
    fun embeddedWebServer() = runBlocking<Unit> {
        val module = ExperienceMobileEmbeddedWebServerModule()
        lateinit var server: ModuleDefinition
        module.appContext = AppContext(context) { name, event ->
            println("$name $event")
            val echo = Base64.encodeToString(event.toString().toByteArray(), Base64.NO_WRAP)
            runBlocking {
                server.callFunction("respond", listOf(event["requestId"], mapOf("status" to 200, "bodyBase64" to echo)))
            }
        }
        server = module.definition()
        val started = server.callFunction("start", listOf(mapOf(
            "port" to arg("port", "0")!!.toInt(),
            "webroot" to arg("webroot", "examples/webroot"),
            "dynamicPrefixes" to arg("prefixes", "/api/")!!.split(","))))
        println("${server.name}.start -> $started")
        delay(arg("seconds", "5")!!.toLong() * 1000)
        server.callFunction("stop", emptyList())
        println("${server.name}.stop")
    }
}
