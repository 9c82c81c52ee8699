/*
 * Wraps the Retrofit ticket API so that each call runs on the IO dispatcher and hands back the raw
 * Retrofit Response, leaving status checks to callers. For adding a ticket, it reads the global
 * TicketsConfig flag on every call to choose between the v2 registration endpoint and the v3
 * entitlement endpoint.
 */
package io.te2.tickets.remote

import com.renvodex.te2.core.tickets.entity.EntitlementTicket
import io.te2.tickets.TicketsConfig
import io.te2.tickets.addTickets.AddEntitlementTicket
import io.te2.tickets.addTickets.AddTicketModel
import io.te2.tickets.deleteTicket.DeleteTicketModel
import io.te2.tickets.validation.ValidateTicketModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class TicketsRetrofitClient(private val ticketsService: TicketsService) {

    /**
     * When v3 entitlements are enabled, only orderId and email are sent, and the path uses
     * TicketsConfig.entitlementSourceOfRecordId; all other AddTicketModel fields are dropped.
     */
    suspend fun addTickets(addTicketModel: AddTicketModel): Response<Unit> = withContext(Dispatchers.IO) {
        if (!TicketsConfig.enableV3Entitlements) {
            ticketsService.addTicket(addTicketModel)
        } else {
            val body = AddEntitlementTicket(addTicketModel.orderId, addTicketModel.email)
            ticketsService.addEntitlementTicket(body, TicketsConfig.entitlementSourceOfRecordId)
        }
    }

    suspend fun validateTickets(validateTicketModel: ValidateTicketModel
    ): Response<Unit> = withContext(Dispatchers.IO) {
         ticketsService.validateTicket(validateTicketModel)
     }

    suspend fun deleteTicket(ticketId: String, deleteTicketModel: DeleteTicketModel): Response<Unit> = withContext(Dispatchers.IO) {
        ticketsService.deleteTicket(ticketId, deleteTicketModel)
    }

    /**
     * The service takes the source-of-record id first, so entitlementRecord fills that path
     * segment and entitlementId fills the last one.
     */
    suspend fun deleteTicketV3(entitlementId: String, entitlementRecord: String): Response<Unit> = withContext(Dispatchers.IO) {
        ticketsService.deleteEntitlementTicketV3(entitlementRecord, entitlementId)
    }

    suspend fun getTickets(ticketsStatesToExclude:String?, venueId: String? ): Response<TicketsResponse> = withContext(Dispatchers.IO) {
        // Only filter by ticket state when states to exclude are given
        if (ticketsStatesToExclude == null) {
            ticketsService.getTickets(venueId)
        } else {
            ticketsService.getTicketsFiltered(ticketsStatesToExclude, venueId)
        }
    }

    /**
     * Null filters are passed straight through, and Retrofit leaves null query parameters out of
     * the URL, so calling with only the defaults applies no filtering.
     */
    suspend fun getEntitlementTickets(
        customerId: String,
        entitlementType: String? = null,
        excludeTicketDates: String? = null,
        endedWithinDays: String? = null,
        venueId: String? = null,
        productClass: String? = null): Response<List<EntitlementTicket>> = withContext(Dispatchers.IO) {
            ticketsService.getEntitlementTickets(customerId, entitlementType, excludeTicketDates, endedWithinDays, venueId, productClass)
    }
 }
