package expo.modules.experiencemobileembeddedwebserver

import android.util.Base64
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.http.content.staticFiles
import io.ktor.server.plugins.partialcontent.PartialContent
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ExperienceMobileEmbeddedWebServerModule : Module() {
  private var server: EmbeddedServer<*, *>? = null
  /**
   * Links a requestId to the request waiting on it; an entry lives only from before the event is
   * sent until "respond" or the handler's finally block removes it.
   */
  private val pending = ConcurrentHashMap<String, CompletableDeferred<PendingResponse>>()

  override fun definition() = ModuleDefinition {
    Name("ExperienceMobileEmbeddedWebServer")

    Events("onRequest")

    // Any running server is stopped first, so only one instance is held at a time.
    AsyncFunction("start") Coroutine { options: EmbeddedWebServerStartOptions ->
      stopServerIfRunning()

      val spaFallback = options.spaFallback ?: "index.html"
      val dynamicPrefixes = options.dynamicPrefixes ?: emptyList()

      val newServer = embeddedServer(
        CIO,
        port = options.port ?: 0,
        host = "127.0.0.1",
        module = {
          install(PartialContent)
          routing {
            for (prefix in dynamicPrefixes) {
              // For example, prefix "/api/" becomes base "/api", which matches both "/api" and
              // "/api/users/1" through the two routes below.
              val base = prefix.trimEnd('/')
              route(base) {
                handle { handleDynamicRequest(call) }
              }
              route("$base/{...}") {
                handle { handleDynamicRequest(call) }
              }
            }
            staticFiles("/", File(options.webroot), spaFallback) {
              default(spaFallback)
            }
          }
        }
      )
      server = newServer
      newServer.startSuspend(wait = false)

      // With port 0 the OS picks a free port, so the real port is read back from the bound
      // connector.
      val resolved = newServer.engine.resolvedConnectors().first()
      mapOf(
        "origin" to "http://127.0.0.1:${resolved.port}",
        "port" to resolved.port
      )
    }

    AsyncFunction("stop") Coroutine { ->
      stopServerIfRunning()
    }

    // A requestId that is unknown, already answered or timed out finds no entry, so the call does
    // nothing.
    AsyncFunction("respond") { requestId: String, init: EmbeddedWebServerResponseInit ->
      pending.remove(requestId)?.complete(
        PendingResponse(
          status = init.status,
          headers = init.headers ?: emptyMap(),
          bodyBase64 = init.bodyBase64
        )
      )
    }
  }

  // Forwards the request to JS via "onRequest" and waits for a matching "respond" call.
  suspend fun handleDynamicRequest(call: ApplicationCall) {
    val id = UUID.randomUUID().toString()
    // Repeated headers are merged, e.g. two Accept values "a" and "b" become "a,b".
    val headers = call.request.headers.entries().associate { (k, v) -> k to v.joinToString(",") }
    val query = call.request.queryParameters.entries().associate { (k, v) -> k to v.joinToString(",") }
    // A body that can't be read is treated as empty, and an empty body leaves bodyBase64 out of
    // the event.
    val bodyBytes = try {
      call.receive<ByteArray>()
    } catch (e: Exception) {
      byteArrayOf()
    }
    val bodyBase64 = if (bodyBytes.isNotEmpty()) Base64.encodeToString(bodyBytes, Base64.NO_WRAP) else null

    val deferred = CompletableDeferred<PendingResponse>()
    // The entry is registered before the event is sent, so a "respond" that arrives quickly still
    // finds it.
    pending[id] = deferred

    val event = mutableMapOf<String, Any?>(
      "requestId" to id,
      "method" to call.request.httpMethod.value,
      "path" to call.request.path(),
      "query" to query,
      "headers" to headers
    )
    if (bodyBase64 != null) {
      event["bodyBase64"] = bodyBase64
    }

    sendEvent("onRequest", event)

    // A timeout gives null, which selects TIMEOUT. The finally block drops the entry even if the
    // call is cancelled.
    val result = try {
      withTimeoutOrNull(15000) { deferred.await() }
    } finally {
      pending.remove(id)
    } ?: PendingResponse.TIMEOUT

    // Content-Length is left out: respondBytes below sets it from the payload.
    for ((key, value) in result.headers) {
      if (!key.equals(HttpHeaders.ContentLength, ignoreCase = true)) {
        call.response.headers.append(key, value)
      }
    }
    val payload = result.bodyBase64?.let { Base64.decode(it, Base64.NO_WRAP) } ?: ByteArray(0)
    call.respondBytes(payload, status = HttpStatusCode.fromValue(result.status))
  }

  suspend fun stopServerIfRunning() {
    // Allows a 1000 ms grace period and a 3000 ms hard limit for shutdown.
    server?.stopSuspend(1000, 3000)
    server = null
  }
}
