package io.te2.tickets

import io.te2.tickets.addTickets.RegisterTicketResponse

/**
 * Where a ticket registration stands: not started, under way, or its result.
 */
sealed class RegisterTicketResponseState {
    object NotStarted : RegisterTicketResponseState()
    object Loading : RegisterTicketResponseState()
    data class Success(val response: RegisterTicketResponse) : RegisterTicketResponseState()
    data class Failure(val t: Throwable) : RegisterTicketResponseState()
}
