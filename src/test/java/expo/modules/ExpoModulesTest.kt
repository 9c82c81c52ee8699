/*
 * Runs the bundled-data module and the embedded web-server module through Module.definition and
 * ModuleDefinition.callFunction, which invokes a function by name with arguments shaped as JS
 * sends them: maps, Double numbers and lists. The host helper gives each module an AppContext on
 * the Robolectric application before its definition is built. The data tests expect the bundled
 * asset data/sample.json to equal examples/assets/data/sample.json, read relative to the working
 * directory. The server tests start a server, talk to it with OkHttp and stop it at the end.
 */
package expo.modules

import android.util.Base64
import expo.modules.experiencemobiledataprepopulate.ExperienceMobileDataPrepopulateModule
import expo.modules.experiencemobileembeddedwebserver.ExperienceMobileEmbeddedWebServerModule
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class ExpoModulesTest {

    /**
     * Each test gets a fresh folder for its webroot, which is deleted afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private val sample = File("examples/assets/data/sample.json").readText()
    private val http = OkHttpClient()

    /**
     * appContext is lateinit on Module, so it is set before definition() is built. By default,
     * onEvent drops events.
     */
    private fun Module.host(onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }): ModuleDefinition {
        appContext = AppContext(context, onEvent)
        return definition()
    }

    /**
     * A Range header is sent only when range is given.
     */
    private fun get(url: String, range: String? = null) = http.newCall(
        Request.Builder().url(url).apply { range?.let { header("Range", it) } }.build()
    ).execute()

    @Test
    fun readsBundledAssetOrNull() = runBlocking {
        val data = ExperienceMobileDataPrepopulateModule().host()
        assertEquals(sample, data.callFunction("readBundledAsset", listOf("data", "sample.json")))
        // A missing asset gives null rather than an exception.
        assertNull(data.callFunction("readBundledAsset", listOf("data", "missing.json")))
    }

    @Test
    fun copiesBundledAssetOncePerBuild() = runBlocking {
        val data = ExperienceMobileDataPrepopulateModule().host()
        val uri = data.callFunction("getBundledAssetUri", listOf("data", "sample.json")) as String
        val copy = File(URI(uri))
        // The copy is expected at filesDir/data/sample.json, with the URI string pointing at it.
        assertEquals(File(context.filesDir, "data/sample.json"), copy)
        assertEquals(sample, copy.readText())

        // The copy is overwritten before the second call. Getting the same uri back with "kept"
        // still in the file shows that an existing copy is not replaced.
        copy.writeText("kept")
        assertEquals(uri, data.callFunction("getBundledAssetUri", listOf("data", "sample.json")))
        assertEquals("kept", copy.readText())

        // A missing asset gives null and leaves no directory behind.
        assertNull(data.callFunction("getBundledAssetUri", listOf("none", "missing.json")))
        assertFalse(File(context.filesDir, "none").exists())
    }

    @Test
    fun lostReactContextIsReported() {
        val module = ExperienceMobileDataPrepopulateModule()
        // A null reactContext makes every function call fail with ReactContextLost. runBlocking
        // sits inside assertThrows because callFunction suspends.
        module.appContext = AppContext(null) { _, _ -> }
        assertThrows(Exceptions.ReactContextLost::class.java) {
            runBlocking { module.definition().callFunction("readBundledAsset", listOf("data", "sample.json")) }
        }
    }

    @Test
    fun servesWebrootWithSpaFallbackAndRanges() = runBlocking {
        val webroot = folder.newFolder()
        File(webroot, "index.html").writeText("<h1>app</h1>")
        File(webroot, "digits.txt").writeText("0123456789")
        val server = ExperienceMobileEmbeddedWebServerModule().host()
        // The port is passed as a Double, as JS numbers arrive. The port actually bound is read
        // back from the result.
        val started = server.callFunction("start", listOf(mapOf("port" to 0.0, "webroot" to webroot.path))) as Map<*, *>
        val origin = started["origin"] as String
        assertEquals("http://127.0.0.1:${started["port"]}", origin)

        assertEquals("0123456789", get("$origin/digits.txt").body!!.string())
        // A path with no file behind it is answered with index.html.
        assertEquals("<h1>app</h1>", get("$origin/some/route").body!!.string())
        get("$origin/digits.txt", "bytes=2-4").use {
            assertEquals(206, it.code)
            assertEquals("234", it.body!!.string())
        }

        server.callFunction("stop", emptyList())
        // Binding the same port again would throw if stop had not released the socket.
        ServerSocket(started["port"] as Int, 1, InetAddress.getByName("127.0.0.1")).close()
    }

    @Test
    fun dynamicPrefixRequestIsAnsweredByRespond() = runBlocking {
        val events = mutableListOf<Pair<String, Map<String, Any?>>>()
        // server is lateinit because the event callback refers to it before assignment; the
        // callback only runs once a request arrives after start.
        lateinit var server: ModuleDefinition
        server = ExperienceMobileEmbeddedWebServerModule().host { name, body ->
            events += name to body
            // The callback is not suspending, so it blocks to call respond. It answers the request
            // by the requestId from the event, echoing the path in X-Echo and the body back.
            runBlocking {
                server.callFunction("respond", listOf(body["requestId"], mapOf(
                    "status" to 201.0, "headers" to mapOf("X-Echo" to body["path"], "Content-Type" to "text/plain", "Content-Length" to "5"), "bodyBase64" to body["bodyBase64"])))
            }
        }
        // No port is given here. Requests under /api/ go to the host as onRequest events instead
        // of being served from the webroot.
        val started = server.callFunction("start", listOf(
            mapOf("webroot" to folder.root.path, "dynamicPrefixes" to listOf("/api/")))) as Map<*, *>

        val request = Request.Builder().url("${started["origin"]}/api/items?x=1").header("X-Test", "yes")
            .post("hello".toRequestBody()).build()
        http.newCall(request).execute().use {
            assertEquals(201, it.code)
            assertEquals("/api/items", it.header("X-Echo"))
            // Content-Length must appear exactly once, so the server is expected not to add a
            // second one next to the header given in respond.
            assertEquals(listOf("text/plain", "5"), listOf(it.header("Content-Type")) + it.headers("Content-Length"))
            assertEquals("hello", it.body!!.string())
        }
        server.callFunction("stop", emptyList())

        // single() fails unless the one request raised exactly one event.
        val (name, event) = events.single()
        assertEquals("onRequest", name)
        // The path excludes the query, which arrives as a map without the leading question mark.
        assertEquals(listOf("POST", "/api/items", mapOf("x" to "1")), listOf(event["method"], event["path"], event["query"]))
        // The header name is matched ignoring case, so the test does not depend on how the server
        // cases it.
        assertEquals("yes", (event["headers"] as Map<*, *>).entries.single { "x-test".equals(it.key as String, true) }.value)
        // The request body reaches the host as Base64 without line breaks.
        assertEquals(Base64.encodeToString("hello".toByteArray(), Base64.NO_WRAP), event["bodyBase64"])
    }
}
