/*
 * Turns ticket API calls into results the add-ticket flow can use. Adding a ticket yields a
 * Boolean. Both registration routes, v2 and the v3 entitlement call tagged with the configured
 * source-of-record id, go through one wrapper that maps each outcome to Success or Failure instead
 * of throwing.
 */
package io.te2.tickets

import io.te2.tickets.addTickets.AddTicketModel
import io.te2.tickets.addTickets.RegisterTicketResponse
import io.te2.tickets.addTickets.TicketRegistrationsBodyModel
import io.te2.tickets.remote.TicketsRetrofitClient
import io.te2.tickets.remote.TicketsService
import retrofit2.HttpException
import retrofit2.Response

class TicketsRepository(
    private val ticketsService: TicketsService,
    private val ticketsRetrofitClient: TicketsRetrofitClient
) {

    /**
     * True only when the API accepted the ticket.
     */
    suspend fun addTicket(addTicketModel: AddTicketModel): Boolean =
        ticketsRetrofitClient.addTickets(addTicketModel).isSuccessful

    suspend fun registerTicket(body: TicketRegistrationsBodyModel): RegisterTicketResponseState =
        register { ticketsService.registerTicket(body) }

    suspend fun registerEntitlementTicket(body: TicketRegistrationsBodyModel): RegisterTicketResponseState =
        register { ticketsService.registerEntitlementTicket(body, TicketsConfig.entitlementSourceOfRecordId) }

    /**
     * Success carries the API's answer; an error status or a thrown exception gives Failure.
     */
    private suspend fun register(call: suspend () -> Response<RegisterTicketResponse>): RegisterTicketResponseState =
        try {
            val response = call()
            val body = response.body()
            // A successful status with no body also becomes Failure, because Success must carry a
            // response.
            if (response.isSuccessful && body != null) {
                RegisterTicketResponseState.Success(body)
            } else {
                RegisterTicketResponseState.Failure(HttpException(response))
            }
        } catch (e: Exception) {
            RegisterTicketResponseState.Failure(e)
        }
}
