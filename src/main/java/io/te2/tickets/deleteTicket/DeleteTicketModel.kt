package io.te2.tickets.deleteTicket

/**
 * Body of a v2 status change; a removed ticket gets the state that the app filters out.
 */
data class DeleteTicketModel(val state: String)
