package io.te2.tickets.remote

import com.renvodex.te2.core.tickets.entity.EntitlementTicket

/**
 * The v2 tickets list.
 */
data class TicketsResponse(val tickets: List<EntitlementTicket>)
