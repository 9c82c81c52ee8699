/*
 * Stand-in for the tickets API server (an outside service, not available here). It serves the
 * endpoints that io.te2.tickets.remote.TicketsService calls, keeping v2 tickets and v3
 * entitlements in memory: a registration stores its body's fields with a new id and the state
 * ACTIVE (a v3 one also its source of record and, as its customer id, its email); the lists
 * honour their query filters and, for v3, the X-Customer-ID header. Start it as README says.
 */
package ticketsapi

import com.squareup.moshi.Moshi
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.header
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

private typealias Ticket = MutableMap<String, Any?>

private val json = Moshi.Builder().build().adapter(Any::class.java)
private val tickets = CopyOnWriteArrayList<Ticket>()
private val entitlements = CopyOnWriteArrayList<Ticket>()
private val lastId = AtomicInteger()

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8080
    println("Tickets API stand-in on http://127.0.0.1:$port/")
    embeddedServer(CIO, port = port, host = "127.0.0.1") {
        routing {
            get("/v2/tickets") {
                call.respondJson(mapOf("tickets" to tickets.filteredBy(call.request.queryParameters)))
            }
            post("/v2/tickets/registrations") {
                val body = call.receiveJson()
                when {
                    !isValidRegistration(body) -> call.respond(HttpStatusCode.BadRequest)
                    body.remove("validateOnly") == true -> call.respond(HttpStatusCode.OK)
                    else -> call.respondJson(register(tickets, body))
                }
            }
            post("/v3/entitlements/{entitlementSourceOfRecordId}/registration") {
                val body = call.receiveJson()
                if (!isValidRegistration(body)) {
                    return@post call.respond(HttpStatusCode.BadRequest)
                }
                body["sourceOfRecordId"] = call.parameters["entitlementSourceOfRecordId"]
                body["customerId"] = body["email"] ?: body["orderEmail"]
                call.respondJson(register(entitlements, body))
            }
            post("/v2/tickets/{ticketId}/statuses") {
                val ticket = tickets.find { it["id"] == call.parameters["ticketId"] }
                    ?: return@post call.respond(HttpStatusCode.NotFound)
                ticket["state"] = call.receiveJson()["state"]
                call.respond(HttpStatusCode.OK)
            }
            delete("/v3/entitlements/{entitlementSourceOfRecordId}/{entitlementId}") {
                val removed = entitlements.removeIf {
                    it["sourceOfRecordId"] == call.parameters["entitlementSourceOfRecordId"] &&
                        it["id"] == call.parameters["entitlementId"]
                }
                call.respond(if (removed) HttpStatusCode.OK else HttpStatusCode.NotFound)
            }
            get("/v3/entitlements") {
                val customerId = call.request.header("X-Customer-ID")
                    ?: return@get call.respond(HttpStatusCode.BadRequest)
                call.respondJson(entitlements.filter { it["customerId"] == customerId }
                    .filteredBy(call.request.queryParameters))
            }
        }
    }.start(wait = true)
}

private fun isValidRegistration(body: Map<String, Any?>): Boolean {
    fun has(name: String) = !(body[name] as? String).isNullOrEmpty()
    return has("barcode") || (has("orderId") && (has("email") || has("orderEmail")))
}

private fun register(store: MutableList<Ticket>, body: Ticket): Ticket {
    body["id"] = "T${lastId.incrementAndGet()}"
    body["state"] = "ACTIVE"
    store += body
    return body
}

/**
 * States, dates and place ids are comma-separated lists; endDate is an ISO date, and a ticket
 * without one has not ended.
 */
private fun List<Ticket>.filteredBy(query: Parameters): List<Ticket> {
    val excludedStates = query["excludeTicketStates"]?.split(",")
    val excludedDates = query["excludeTicketDates"]?.split(",")
    val placeIds = query["placeIds"]?.split(",")
    val endedSince = query["endedWithinDays"]?.let { LocalDate.now().minusDays(it.toLong()).toString() }
    return filter { ticket ->
        val endDate = ticket["endDate"] as String?
        (excludedStates == null || ticket["state"] !in excludedStates) &&
            (excludedDates == null || endDate !in excludedDates) &&
            (placeIds == null || ticket["placeId"] in placeIds) &&
            (query["entitlementType"] ?: ticket["entitlementType"]) == ticket["entitlementType"] &&
            (query["productClass"] ?: ticket["productClass"]) == ticket["productClass"] &&
            (endedSince == null || endDate == null || endDate >= endedSince)
    }
}

@Suppress("UNCHECKED_CAST")
private suspend fun ApplicationCall.receiveJson() = json.fromJson(receiveText()) as Ticket

private suspend fun ApplicationCall.respondJson(value: Any) =
    respondText(json.toJson(value), ContentType.Application.Json)
