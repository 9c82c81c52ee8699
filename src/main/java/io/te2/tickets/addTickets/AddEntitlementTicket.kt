package io.te2.tickets.addTickets

/**
 * Body of a v3 entitlement registration by order id and email.
 */
data class AddEntitlementTicket(val orderId: String, val email: String)
