/*
 * Exercises the tickets module against one MockWebServer: AddTicketViewModel's add and register
 * flows, its form validation and observable form, the Retrofit client's list, delete and validate
 * calls, and the registration body's Moshi adapter. setUp points TicketsConfig at the server and
 * builds a fresh view model for every test. Each test queues a response with reply before its call
 * and then reads the recorded requests in order with assertRequest. A request left unread would be
 * returned to the next test's takeRequest.
 */
package io.te2.tickets

import androidx.databinding.Observable
import androidx.databinding.library.baseAdapters.BR
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.te2.tickets.addTickets.AddTicketViewModel
import io.te2.tickets.addTickets.RegisterTicketResponse
import io.te2.tickets.addTickets.TicketRegistrationsBodyModel
import io.te2.tickets.deleteTicket.DeleteTicketModel
import io.te2.tickets.validation.ValidateTicketModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class TicketsTest {

    companion object {
        // TicketsModule joins its Retrofit once, on first use, so all tests share one server.
        val server = MockWebServer().apply { start() }
    }

    private lateinit var viewModel: AddTicketViewModel
    /**
     * A getter, so each use reads TicketsModule.instance again.
     */
    private val client get() = TicketsModule.instance.ticketsRetrofitClient

    @Before
    fun setUp() {
        TicketsConfig.baseUrl = server.url("/").toString()
        TicketsConfig.entitlementSourceOfRecordId = "sor"
        viewModel = AddTicketViewModel(RuntimeEnvironment.getApplication())
    }

    /**
     * By default, the reply is a 200 with an empty body.
     */
    private fun reply(code: Int = 200, body: String = "") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * takeRequest returns the oldest recorded request. The path includes the query exactly as
     * sent, and the body defaults to empty for requests that send none.
     */
    private fun assertRequest(method: String, path: String, body: String = ""): RecordedRequest =
        server.takeRequest().also {
            assertEquals("$method $path", "${it.method} ${it.path}")
            assertEquals(body, it.body.readUtf8())
        }

    @Test
    fun addTicketPostsV2OrV3Registration() = runBlocking<Unit> {
        reply()
        assertTrue(viewModel.addTicket("O1", "a@b.co"))
        assertRequest("POST", "/v2/tickets/registrations", """{"orderId":"O1","email":"a@b.co"}""")

        // With v3 enabled, the same call goes to the entitlement path, using the source of record
        // "sor" set in setUp. A 409 makes addTicket return false.
        TicketsConfig.enableV3Entitlements = true
        reply(409)
        assertFalse(viewModel.addTicket("O1", "a@b.co"))
        assertRequest("POST", "/v3/entitlements/sor/registration", """{"orderId":"O1","email":"a@b.co"}""")
    }

    @Test
    fun invalidTicketIsNotSent() = runBlocking<Unit> {
        // Comparing request counts shows that an empty id, the literal "null" and a malformed
        // email are all rejected before any request is made.
        val requests = server.requestCount
        assertFalse(viewModel.addTicket("", "a@b.co"))
        assertFalse(viewModel.addTicket("null", "a@b.co"))
        assertFalse(viewModel.addTicket("O1", "not-an-email"))
        assertEquals(requests, server.requestCount)
    }

    /**
     * The collector runs on Unconfined, so it starts collecting at once and records the current
     * state before register runs. runBlocking waits for its children, so the collector must be
     * cancelled or the call would not return.
     */
    private fun registerStates(register: suspend () -> Unit) = runBlocking {
        val states = mutableListOf<RegisterTicketResponseState>()
        val collector = launch(Dispatchers.Unconfined) {
            viewModel.registerTicketEntitlementsStateFlow.collect { states += it.peekContent() }
        }
        register()
        collector.cancel()
        states
    }

    @Test
    fun registerByBarcodeOrOrder() {
        reply(body = """{"id":"T1"}""")
        // The expected sequence is NotStarted first, then Loading, then Success with the id from
        // the reply.
        assertEquals(
            listOf(RegisterTicketResponseState.NotStarted, RegisterTicketResponseState.Loading,
                RegisterTicketResponseState.Success(RegisterTicketResponse("T1"))),
            registerStates { viewModel.registerTicket("B1") })
        // A barcode registration sends only the barcode.
        assertRequest("POST", "/v2/tickets/registrations", """{"barcode":"B1"}""")

        reply(body = """{"id":"T2"}""")
        registerStates { viewModel.registerTicket("a@b.co", "O1") }
        assertRequest("POST", "/v2/tickets/registrations", """{"orderId":"O1","email":"a@b.co"}""")

        TicketsConfig.enableV3Entitlements = true
        reply(body = """{"id":"T3"}""")
        registerStates { viewModel.registerTicket("a@b.co", "O1") }
        // The v3 registerTicket sends the email as orderEmail, while the v3 addTicket call above
        // sends it as email.
        assertRequest("POST", "/v3/entitlements/sor/registration", """{"orderId":"O1","orderEmail":"a@b.co"}""")
    }

    @Test
    fun registerErrorStatusEndsInFailure() {
        reply(400)
        // The failure holds Retrofit's HttpException, which carries the 400 status.
        val last = registerStates { viewModel.registerTicket("B1") }.last() as RegisterTicketResponseState.Failure
        assertEquals(400, (last.t as HttpException).code())
        // The request is taken so that it cannot reach the next assertRequest on the shared
        // server.
        server.takeRequest()
    }

    @Test
    fun formValidationAndObservable() {
        val app = RuntimeEnvironment.getApplication()
        // validateEmail gives "" for both null and a valid address, while validateTicketId gives
        // null for both null and a valid id. It treats the text "null" as invalid.
        assertEquals("", viewModel.validateEmail(null))
        assertEquals(app.getString(R.string.empty_email_validation), viewModel.validateEmail(""))
        assertEquals(app.getString(R.string.invalid_email_validation), viewModel.validateEmail("a@"))
        assertEquals("", viewModel.validateEmail("a@b.co"))
        assertNull(viewModel.validateTicketId(null))
        assertEquals(app.getString(R.string.ticket_id_validation), viewModel.validateTicketId(""))
        assertEquals(app.getString(R.string.ticket_id_validation), viewModel.validateTicketId("null"))
        assertNull(viewModel.validateTicketId("O1"))

        val form = viewModel.addTicketObservable
        val changes = mutableListOf<Int>()
        form.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                changes += propertyId
            }
        })
        // Text watchers store the value and its error without notifying callbacks.
        form.emailTextWatcher.afterTextChanged(android.text.SpannableStringBuilder("a@"))
        form.orderIdNumberTextWatcher.afterTextChanged(android.text.SpannableStringBuilder(""))
        form.barcodeTextWatcher.afterTextChanged(android.text.SpannableStringBuilder("B1"))
        assertEquals(emptyList<Int>(), changes)
        assertEquals("a@", form.email)
        assertEquals(app.getString(R.string.invalid_email_validation), form.emailError)
        assertEquals(app.getString(R.string.ticket_id_validation), form.orderIdNumberError)

        // Losing focus notifies the matching property; gaining focus notifies nothing. Barcode
        // focus loss notifies barcodeNumber rather than an error field, giving three changes in
        // all.
        form.emailFocusListener.onFocusChange(null, false)
        form.orderIdNumberFocusListener.onFocusChange(null, true)
        form.orderIdNumberFocusListener.onFocusChange(null, false)
        form.barcodeNumberFocusListener.onFocusChange(null, false)
        assertEquals(listOf(BR.emailError, BR.orderIdNumberError, BR.barcodeNumber), changes)

        viewModel.reset()
        // reset gives three whole-object notifications after the three focus changes.
        assertEquals(listOf(BR._all, BR._all, BR._all), changes.drop(3))
        // After reset, each field is back to what its validator returns for null: no barcode, ""
        // for the email error and null for the order id error.
        assertNull(form.barcodeNumber)
        assertEquals("", form.emailError)
        assertNull(form.orderIdNumberError)
    }

    @Test
    fun listTicketsAndEntitlements() = runBlocking<Unit> {
        reply(body = """{"tickets":[{"id":"T1","state":"ACTIVE","placeId":"park-one"}]}""")
        // Null arguments are left out of the query. The expected path keeps the & right after the
        // question mark, as the client sends it.
        assertEquals("park-one", client.getTickets(null, "park-one").body()!!.tickets.single().placeId)
        assertRequest("GET", "/v2/tickets?&fields=*,extendedData&placeIds=park-one")

        reply(body = """{"tickets":[]}""")
        client.getTickets("REMOVED", null)
        assertRequest("GET", "/v2/tickets?&fields=*,extendedData&excludeTicketStates=REMOVED")

        reply(body = """[{"id":"E1","entitlementType":"pass"}]""")
        assertEquals("E1", client.getEntitlementTickets("c1", entitlementType = "pass").body()!!.single().id)
        // The customer id travels in the X-Customer-ID header, not in the query.
        assertEquals("c1", assertRequest("GET", "/v3/entitlements?entitlementType=pass").getHeader("X-Customer-ID"))
    }

    @Test
    fun removeAndValidateTickets() = runBlocking<Unit> {
        reply()
        // The v2 removal posts the new state to the statuses path, while the v3 removal is a
        // DELETE on the source of record and the entitlement id.
        assertTrue(client.deleteTicket("T1", DeleteTicketModel("REMOVED")).isSuccessful)
        assertRequest("POST", "/v2/tickets/T1/statuses", """{"state":"REMOVED"}""")

        reply(404)
        // The 404 comes back as an unsuccessful Response rather than an exception.
        assertFalse(client.deleteTicketV3("E1", "sor").isSuccessful)
        assertRequest("DELETE", "/v3/entitlements/sor/E1")

        reply()
        assertTrue(client.validateTickets(ValidateTicketModel("B1")).isSuccessful)
        // Validation posts to the registrations path, adding validateOnly true to the body.
        assertRequest("POST", "/v2/tickets/registrations", """{"barcode":"B1","validateOnly":true}""")
    }

    @Test
    fun registrationBodyJsonThroughGeneratedAdapter() {
        // Built as TicketsModule builds it
        val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(TicketRegistrationsBodyModel::class.java)
        // The adapter's name shows that the generated adapter is used for this class, even with
        // KotlinJsonAdapterFactory added.
        assertEquals("GeneratedJsonAdapter(TicketRegistrationsBodyModel).nullSafe()", adapter.toString())
        // Null fields are left out of the JSON.
        assertEquals("""{"orderId":"O1","orderEmail":"a@b.co"}""",
            adapter.toJson(TicketRegistrationsBodyModel(orderId = "O1", orderEmail = "a@b.co")))

        // Unknown keys such as extra are skipped, and absent fields come back as null.
        val partial = adapter.fromJson("""{"barcode":"B1","extra":1}""")!!
        assertEquals(listOf(null, null, null, "B1"), listOf(partial.orderId, partial.email, partial.orderEmail, partial.barcode))
        val full = adapter.fromJson("""{"orderId":"O1","email":"e","orderEmail":"o","barcode":"b"}""")!!
        assertEquals(listOf("O1", "e", "o", "b"), listOf(full.orderId, full.email, full.orderEmail, full.barcode))
    }
}
