package io.te2.tickets.addTickets

/**
 * Body of a v2 ticket registration by order id and email.
 */
data class AddTicketModel(val orderId: String, val email: String)
