/*
 * Does the add-ticket screen's part against the tickets API, under Robolectric with the app's
 * start (its tickets settings); start the tickets API stand-in first (README). For the order id,
 * email and barcode given it validates the form, adds the ticket, registers by barcode and by
 * order, lists the tickets, validates the barcode, removes the first ticket listed and lists
 * again. With the setting enable_v3_entitlements true, it goes through the v3 calls. Run:
 * mvn test -Dtest=TicketsExample -DorderId=O1 -Demail=guest@example.com -Dbarcode=B1
 */
package examples

import io.te2.tickets.TicketsConfig
import io.te2.tickets.TicketsModule
import io.te2.tickets.addTickets.AddTicketViewModel
import io.te2.tickets.deleteTicket.DeleteTicketModel
import io.te2.tickets.validation.ValidateTicketModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TicketsExample {

    // The state a removed v2 ticket gets, left out of the lists
    private val removed = "REMOVED"

    @Test
    fun addAndManageTickets() = runBlocking<Unit> {
        val orderId = arg("orderId", "O1")!!
        val email = arg("email", "guest@example.com")!!
        val barcode = arg("barcode", "B1")!!
        val viewModel = AddTicketViewModel(RuntimeEnvironment.getApplication())
        val client = TicketsModule.instance.ticketsRetrofitClient
        val v3 = TicketsModule.instance.isV3EntitlementsEnabled
        println("Tickets API ${TicketsConfig.baseUrl}, v3 entitlements $v3")
        println("validateEmail($email) -> \"${viewModel.validateEmail(email)}\"")
        println("validateTicketId($orderId) -> ${viewModel.validateTicketId(orderId)}")
        println("addTicket($orderId, $email) -> ${viewModel.addTicket(orderId, email)}")

        val states = launch(Dispatchers.Unconfined) {
            viewModel.registerTicketEntitlementsStateFlow.collect { println("Register state: ${describe(it.peekContent())}") }
        }
        println("registerTicket($barcode)")
        viewModel.registerTicket(barcode)
        println("registerTicket($email, $orderId)")
        viewModel.registerTicket(email, orderId)
        states.cancel()

        suspend fun list() = (if (v3) client.getEntitlementTickets(email).body()
            else client.getTickets(removed, null).body()?.tickets).orEmpty().also { tickets -> println("Tickets: ${tickets.map { it.id }}") }
        val first = list().firstOrNull()
        println("validateTickets($barcode) -> ${client.validateTickets(ValidateTicketModel(barcode)).code()}")
        if (first != null) {
            val response = if (v3) client.deleteTicketV3(first.id, TicketsConfig.entitlementSourceOfRecordId)
                else client.deleteTicket(first.id, DeleteTicketModel(removed))
            println("Remove ${first.id} -> ${response.code()}")
        }
        list()
    }
}
