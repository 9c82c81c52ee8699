package io.te2.tickets.addTickets

/**
 * The API's answer to a registration: the id of the ticket it registered.
 */
data class RegisterTicketResponse(val id: String)
